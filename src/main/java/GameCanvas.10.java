/*
 * Turns each key press into state changes for the screen the canvas is showing, with screenId as
 * the top-level selector and a set of shared byte fields (phase, toggle, level, menuState,
 * activityCode and others) whose meaning changes from screen to screen. Input first passes two
 * gates: a one-time prompt that writes codeTable[0], and an exit confirmation driven by exitMode.
 * Screens move on by setting screenId, often to 100 with nextScene naming the destination, and by
 * calling loadScreen or loadResources. Long text is paged through the static TextRenderer fields
 * startIndex, breakIndex, wrapFlag and overflowFlag, which branches reset together before showing
 * a new script.
 */
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布类：处理各界面的按键响应。
 *
 *   screenId — 当前界面 ID，决定 keyPressed() 走哪个分支（100 为加载界面）。
 *
 *   phase — 通用光标索引（含义随 screenId 而变）。
 */
public final class GameCanvas extends BufferedCanvas implements Runnable {

    // ═══ Fields ═══
    public Coffee coffee;
    /**
     * Played with an id and a loop flag and stopped on most screen exits; the pause screen replays
     * savedSound with savedSoundLoop through it.
     */
    public SoundPlayer sound;
    public GameData gameData;
    private IntroScene introScene;
    private BattleScreen battleScreen;
    private BrewBoard brewBoard;
    private DialogScreen dialogScreen;
    private CupView cupView;
    private EffectView effectView;
    private BattleState battleState;
    /**
     * Read only by the loading-screen branch, where the help reader works once it is 5 or more;
     * every exit from loading or from screen 120 sets it back to 4.
     */
    private byte loadState;
    /**
     * Wraps over 0..5 on the main menu, 0..1 in settings and 0..2 on the help screen; in the
     * ending chooser it is the selected slot, moved through navTable, and it also tells prompt 50
     * which menu row opened it.
     */
    private byte phase;
    private byte animStep;
    public byte playMode;
    private byte auxState;
    private byte pauseState;
    /**
     * Does two jobs: a page number 1..102 for the helpData_ reader on the loading screen, and a
     * 0/1 guard around section paging in help topic 1.
     */
    private byte helpIndex;
    /**
     * Values 0..4 pick the practice activity while menuState is 39; the value 100 marks the
     * loading screen as showing the help reader.
     */
    private byte menuIndex;
    private byte sceneStep;
    public byte gameState;
    /**
     * Step of the mode-2 ending flow: confirm moves 0 to 1, 1 to the yes/no prompt 2, and 3 back
     * to 0; 4 loads ending_100 directly; 50..54 and 100 mean an ending script is being paged.
     */
    private byte endingId;
    public byte mode;
    private byte stageProgress;
    /**
     * The result screens of activities 15..22 accept confirm only while this is 0.
     */
    public byte busyFlag;
    /**
     * Used as the index into itemIndexes; result screens step it on after a run when level is 0,
     * and screen 90 always steps it.
     */
    public byte difficulty;
    /**
     * Row on the main-menu sub list (menuState 4); it wraps over 0..1+codeTable[3].
     */
    public byte subCursor;
    /**
     * Parsed from the first line of dialogLines after loadHelpPage(1, phase); it caps forward
     * paging in help topic 0.
     */
    private byte pageCount;
    /**
     * Sub-screen of the main menu: 4 is the sub list, 36 a page that confirm closes back to 4, 39
     * the practice picker and 50 a yes/no prompt; any other value is handled as the top list, and
     * the loading screen sets 11 when entering scene 11.
     */
    public byte menuState;
    /**
     * Two-way choice in yes/no prompts, where 0 proceeds on confirm and 1 backs out, and the page
     * counter inside help pages; the same field serves both, so opening help resets it to 0.
     */
    public byte toggle;
    /**
     * Static and shared: index 0 is set to 5 or 3 by the first prompt and stepped over 0..5 in
     * settings, index 1 is stepped over 0..4, index 3 widens the sub-list row range, and index 4
     * is a flag that decides what sub-list row 0 opens; a new game clears index 4.
     */
    public static byte[] codeTable = {2, 1, 4, 0, 0};
    public byte cursor;
    private byte helpSection;
    /**
     * When exactly 120, screen 90 restores stats[0] from hintValues instead of a flat 30; screen
     * 90 resets it to 0 on leaving.
     */
    public byte challengeCount;
    /**
     * Line counter for paged scripts on the ending, event, mode-5 and question screens; a value of
     * 0 is also what makes a result screen raise difficulty.
     */
    public byte level;
    /**
     * Its length is the number of lines loaded for the current script and the level at which the
     * ending reader finishes.
     */
    private byte[] scriptLengths;
    public byte eventStep;
    private byte actionPoints;
    /**
     * Set to 1 only for the duration of each finishRound call made from a result screen, then back
     * to 0.
     */
    public byte inBattle;
    private byte helpPage;
    /**
     * Picks which level thresholds apply on event screen 80 (1, 3, 5 or 7); it becomes -1 after an
     * event ends or a cup win, and the mode-5 examination load on the loading screen requires -1.
     */
    public byte action;
    /**
     * On screen 11 it selects the key handler (0..3 or 5); on screen 120 it tracks the question: 0
     * asking, 1 wrong answer, 2 right answer, 3 reward given.
     */
    public byte subState;
    /**
     * Per slot, the slot reached by up, down, left and right in columns 0..3, used while endingId
     * is 1.
     */
    private byte[][] navTable;
    /**
     * A new game sets column 0 of rows 0..2 to 1 and column 1 to 1, 2 and 3.
     */
    public byte[][] slotTable;
    private byte[] columnHeights;
    private byte[] columnDirections;
    private byte columnCount;
    private byte startFlag;
    /**
     * Three activity ids indexed by difficulty; -1 in all three means none is picked yet, which
     * the loading screen tests. Ids 0..2 map to scenes 15..17, id 5 to 21 and id 6 to 22.
     */
    public byte[] itemIndexes;
    /**
     * Indexed by itemIndexes[difficulty] minus 8 on screen 90.
     */
    private byte[] hintValues;
    /**
     * A new game zeroes column 0 of rows 0..5.
     */
    public byte[][] charStates;
    /**
     * Per page of help topic 1, the text start offset: a positive value is a later spot in the
     * loaded section, while 0 or -1 marks a page that starts a section.
     */
    private short[] helpOffsets;
    public short[] extraValues;
    public int screenId;
    private int nextScene;
    public int activityCode;
    /**
     * stats[0] is capped at bonus on screen 90 and drops by 5 on a cup win; stats[3] climbs to at
     * most 5 and gates the best ending; stats[2] gains bonusTable[4] on a cup win.
     */
    public int[] stats;
    /**
     * Upper limit for stats[0]; both start at 100.
     */
    public int bonus;
    private int[] bonusTable;
    /**
     * Per slot, column 3 is a score compared with column 8: a slot whose column 3 reaches column 8
     * counts as met in the ending checks, and a right answer on screen 120 adds 2 to column 3.
     */
    public int[][] gridOffsets;
    private short[] hintSteps;
    private String[] helpLines;
    private String[] endingText;
    private String[] dialogLines;
    /**
     * Nine lines of opening_error; its first line, parsed as an integer, is the toggle value that
     * counts as the right answer on screen 120.
     */
    private String[] errorData;
    /**
     * Name of the script being paged; ending and examination loads build it from a prefix and an
     * index.
     */
    public String currentScript;
    private Image[] menuImages;
    public Image[] introImages;
    private Image[] endingImages;
    private Image[] optionImages;
    private Image[] stateImages;
    private boolean animating;
    private boolean fadingOut;
    /**
     * Screen to return to when pause screen 999 is left with -7, together with savedSound and
     * savedSoundLoop.
     */
    private int savedScreen;
    private boolean savedSoundLoop;
    private int savedSound;
    /**
     * 0 until the first prompt is answered; while 0, every key except -7 and -6 is ignored.
     */
    private byte soundAsked;
    /**
     * 0 means no prompt, 1 the first step started from main-menu row 5, and 2 the second step,
     * whose -7 calls destroyApp(true).
     */
    private byte exitMode;  // 退出确认步骤

    // ═══ Engine Implementation ═══

    public final void keyPressed(int k) {
        // Maps the raw key code through KeyMapper and dispatches by screenId; screenId 100 is the
        // loading screen and is handled after the big switch. Codes 50, 52, 53, 54 and 56 are the
        // MIDP keypad keys 2, 4, 5, 6 and 8, used beside arrow codes -1..-4. No branch returns a
        // value, so break screens and return end the call the same way.
        int act = KeyMapper.mapKey(k);
        // Every screen except loading goes through the gates and the screen switch below.
        if (screenId != 100) {
            // keyAction passes act through KeyMapper.mapKey a second time; the gates, the main
            // menu, screen 120 and the pause screen switch on keyAction, the other screens on act.
            int keyAction = KeyMapper.mapKey(act);
            // The one-time prompt takes every key until it is answered, so no screen sees input
            // before then.
            if (soundAsked == 0) {
                switch (keyAction) {
                    case -7:
                        // -7 writes 5 into codeTable[0] and -6 writes 3; settings row 0 later
                        // steps this value over 0..5.
                        codeTable[0] = 5;
                        soundAsked = 1;
                        return;
                    case -6:
                        codeTable[0] = 3;
                        soundAsked = 1;
                        break;
                    default:
                        return;
                }
            } else if (exitMode == 1) {
                switch (keyAction) {
                    case -7:
                        exitMode = 2;
                        return;
                    case -6:
                        exitMode = 0;
                        break;
                    default:
                        return;
                }
            } else if (exitMode == 2) {
                switch (keyAction) {
                    case -7:
                        // -7 at the second step ends the MIDlet through destroyApp(true).
                        coffee.destroyApp(true);
                        return;
                    case -6:
                        openExtraScreen();
                        break;
                    default:
                        return;
                }
            } else {
                // The label lets nested cases jump straight out of the whole screen switch.
                screens:
                switch (screenId) {
                    case 1:
                        // Any key on screen 1 moves to the main menu, stopping sound and dropping
                        // menuImages[0] before loadScreen(2).
                        screenId = 2;
                        setMessages("确定", "");
                        sound.stop();
                        menuImages[0] = null;
                        loadScreen(screenId);
                        return;
                    case 2:
                        switch (keyAction) {
                            case -7:
                                // From the sub list, -7 returns to the top list at row 0; from the
                                // picker it returns to the sub list on row 2, the row that opens
                                // the picker. It also closes an open help page.
                                switch (menuState) {
                                    case 4:
                                        menuState = 0;
                                        animStep = 0;
                                        phase = 0;
                                        setMessages("确定", "");
                                        break;
                                    case 39:
                                        menuState = 4;
                                        menuIndex = 0;
                                        subCursor = 2;
                                        break;
                                    default:
                                        break;
                                }
                                if (activityCode == 36) {
                                    activityCode = 0;
                                    setMessages("确定", "");
                                    break;
                                }
                                return;
                            case -6:
                            case -5:
                            case 53:
                                // Every confirm on the main menu plays sound 202 before the
                                // menuState branch runs.
                                sound.play(202, false);
                                switch (menuState) {
                                    case 4:
                                        // Row 0 opens prompt 50 with phase 0 when codeTable[4] is
                                        // 1, otherwise page 36; row 1 always opens prompt 50 with
                                        // phase 1, so phase tells the prompt which row opened it;
                                        // row 2 opens the picker.
                                        switch (subCursor) {
                                            case 0:
                                                if (codeTable[4] == 1) {
                                                    menuState = 50;
                                                    phase = 0;
                                                    toggle = 0;
                                                    setMessages("确认", "");
                                                    return;
                                                }
                                                menuState = 36;
                                                phase = 0;
                                                setMessages("确认", "");
                                                return;
                                            case 1:
                                                menuState = 50;
                                                phase = 1;
                                                toggle = 0;
                                                setMessages("确认", "");
                                                return;
                                            case 2:
                                                menuState = 39;
                                                menuIndex = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 36:
                                        // Confirm on page 36 returns to the sub list at row 0.
                                        subCursor = 0;
                                        menuState = 4;
                                        setMessages("确认", "返回");
                                        break;
                                    case 39:
                                        // Starts practice with playMode 3 and level 0, setting all
                                        // three itemIndexes to one id so whichever entry
                                        // difficulty selects gives that activity. Example:
                                        // menuIndex 3 gives nextScene 21 and id 5, the same
                                        // 5-to-21 pairing screen 120 uses.
                                        level = 0;
                                        screenId = 100;
                                        playMode = 3;
                                        switch (menuIndex) {
                                            case 0:
                                                nextScene = 15;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 0;
                                                break;
                                            case 1:
                                                nextScene = 16;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 1;
                                                break;
                                            case 2:
                                                nextScene = 17;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 2;
                                                break;
                                            case 3:
                                                nextScene = 21;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 5;
                                                break;
                                            case 4:
                                                nextScene = 22;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 6;
                                                break;
                                            default:
                                                break;
                                        }
                                        // Practice starts with stats[0] and its cap bonus both at
                                        // 100.
                                        stats[0] = 100;
                                        bonus = 100;
                                        menuState = 0;
                                        break;
                                    case 50:
                                        // In prompt 50, toggle 0 proceeds and toggle 1 backs out
                                        // to the sub list with phase kept on the opening row.
                                        switch (phase) {
                                            case 0:
                                                switch (toggle) {
                                                    case 0:
                                                        // Yes from row 0 runs prepareTutorial(2) and heads
                                                        // for the loading screen with playMode 1.
                                                        startFlag = 0;
                                                        prepareTutorial(2);
                                                        screenId = 100;
                                                        menuState = 0;
                                                        playMode = 1;
                                                        menuImages = null;
                                                        // Leaves the screen switch at once, skipping the
                                                        // enclosing breaks.
                                                        break screens;
                                                    case 1:
                                                        menuState = 4;
                                                        phase = 0;
                                                        return;
                                                    default:
                                                        return;
                                                }
                                            case 1:
                                                switch (toggle) {
                                                    case 0: {
                                                        // 新游戏：重置进度数据
                                                        startFlag = 0;
                                                        // Yes from row 1 begins a new game: it loads
                                                        // opening_error and two copies of stateObj_21 (one
                                                        // through loadMirrorImage), clears progress, then
                                                        // calls loadResources(1). nextScene 10 with screenId
                                                        // 100 sends the loading screen on to scene 10.
                                                        errorData = loadStrings("opening_error", 9);
                                                        stateImages = new Image[2];
                                                        stateImages[0] = loadImage("charState/stateObj_21");
                                                        stateImages[1] = loadMirrorImage("charState/stateObj_21");
                                                        currentScript = "opening";
                                                        nextScene = 10;
                                                        screenId = 100;
                                                        // Zeroes stats[0..11], then seeds stats[0] and bonus
                                                        // at 100 and stats[1] at 300000; stats must hold at
                                                        // least 12 entries.
                                                        for (byte i = 0; i < 12; i++) {
                                                            stats[i] = 0;
                                                        }
                                                        stats[0] = 100;
                                                        stats[1] = 300000;
                                                        bonus = 100;
                                                        // All three at -1 means no activity is picked, which
                                                        // the loading screen tests to set up the first
                                                        // scene.
                                                        for (byte i = 0; i < 3; i++) {
                                                            itemIndexes[i] = -1;
                                                        }
                                                        for (byte i = 0; i < 6; i++) {
                                                            charStates[i][0] = 0;
                                                        }
                                                        slotTable[0][0] = slotTable[1][0] = slotTable[2][0] = 1;
                                                        slotTable[0][1] = 1;
                                                        slotTable[1][1] = 2;
                                                        slotTable[2][1] = 3;
                                                        menuState = 0;
                                                        level = 0;
                                                        subCursor = 0;
                                                        stageProgress = 0;
                                                        activityCode = 0;
                                                        gameState = 0;
                                                        playMode = 2;
                                                        eventStep = 0;
                                                        mode = 0;
                                                        // The text pointers are reset so the opening script
                                                        // starts from its first character.
                                                        TextRenderer.wrapFlag = 0;
                                                        TextRenderer.startIndex = 0;
                                                        TextRenderer.breakIndex = 0;
                                                        menuImages = null;
                                                        actionPoints = 10;
                                                        // Clears the flag that makes row 0 open prompt 50,
                                                        // so the sub list will start on row 1.
                                                        codeTable[4] = 0;
                                                        loadResources(1);
                                                        return;
                                                    }
                                                    case 1:
                                                        // No from row 1 returns to the sub list with phase 1
                                                        // kept.
                                                        menuState = 4;
                                                        phase = 1;
                                                        setMessages("确认", "返回");
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        // Top-list confirm: phase is the row, 0..5.
                                        switch (phase) {
                                            case 0:
                                                // The sub list opens on row 1 when codeTable[4] is 0
                                                // and on row 0 otherwise.
                                                subCursor = 0;
                                                if (codeTable[4] == 0) {
                                                    subCursor = 1;
                                                }
                                                setMessages("确定", "返回");
                                                menuState = 4;
                                                break;
                                            case 1:
                                                // Opens settings; leaving settings sets screenId 2
                                                // directly and puts the cursor back on row 1.
                                                nextScene = screenId;
                                                screenId = 5;
                                                phase = 0;
                                                setMessages("", "返回");
                                                loadScreen(5);
                                                break;
                                            case 2:
                                                // Opens the help screen with its cursor on topic 0.
                                                screenId = 6;
                                                phase = 0;
                                                animStep = 0;
                                                setMessages("确定", "返回");
                                                loadScreen(6);
                                                break;
                                            case 3:
                                                sound.play(202, false);
                                                // Opens help topic 3 in place (phase is 3 here) and
                                                // reads pageCount from the first line loadHelpPage
                                                // leaves in dialogLines; confirm again closes it.
                                                if (activityCode == 0) {
                                                    activityCode = 36;
                                                    toggle = 0;
                                                    helpSection = 0;
                                                    setMessages("确定", "返回");
                                                    TextRenderer.startIndex = 0;
                                                    TextRenderer.wrapFlag = 0;
                                                    loadImage("gameTitle/levelName");
                                                    loadHelpPage(1, phase);
                                                    pageCount = (byte) Integer.parseInt(dialogLines[0]);
                                                    break;
                                                }
                                                activityCode = 0;
                                                setMessages("确定", "");
                                                break;
                                            case 4:
                                                // Row 4 calls openExtraScreen.
                                                openExtraScreen();
                                                break;
                                            case 5:
                                                // Row 5 starts the exit prompt; the gate at the top
                                                // takes keys until it is answered.
                                                exitMode = 1;
                                                return;
                                            default:
                                                return;
                                        }
                                        break;
                                }
                                break;
                            case -4: // RIGHT
                            case 54:
                                // In prompt 50, right and left both flip toggle between 0 and 1.
                                if (menuState == 50) {
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                }
                                // With topic 3 open, right turns forward over pages 0..2, loading
                                // each through loadHelpPage(3, toggle).
                                if (activityCode == 36 && toggle < 2) {
                                    sound.play(201, false);
                                    toggle++;
                                    loadHelpPage(3, toggle);
                                    break;
                                }
                                return;
                            case -3: // LEFT
                            case 52:
                                if (menuState == 50) {
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                }
                                // With topic 3 open, left turns back to page 0 at the lowest.
                                if (activityCode == 36 && toggle > 0) {
                                    sound.play(201, false);
                                    toggle--;
                                    loadHelpPage(3, toggle);
                                    break;
                                }
                                return;
                            case -2: // DOWN
                            case 56:
                                // Cursor moves are ignored while help is open; in prompt 50 and on
                                // page 36 they are swallowed without a sound.
                                if (activityCode != 36) {
                                    switch (menuState) {
                                        case 4:
                                            subCursor++;
                                            // With codeTable[3] at 0 rows wrap over 0..1, so row
                                            // 2, the picker, needs codeTable[3] of 1 or more.
                                            // Example: subCursor 1, down gives 2, which is above
                                            // 1, so it returns to 0.
                                            if (subCursor > 1 + codeTable[3]) {subCursor = 0;}
                                            animStep = 0;
                                            break;
                                        case 36:
                                        case 50:
                                            break screens;
                                        case 39:
                                            menuIndex++;
                                            // The picker wraps over its five activities, 0..4.
                                            if (menuIndex > 4) {menuIndex = 0;}
                                            break;
                                        default:
                                            phase++;
                                            // The top list wraps over its six rows, 0..5; animStep
                                            // restarts for the new row.
                                            if (phase > 5) {phase = 0;}
                                            animStep = 0;
                                            break;
                                    }
                                    sound.play(201, false);
                                    break;
                                }
                                return;
                            case -1: // UP
                            case 50:
                                if (activityCode != 36) {
                                    switch (menuState) {
                                        case 4:
                                            subCursor--;
                                            // Up from row 0 wraps to the last row, 1+codeTable[3].
                                            if (subCursor < 0) {subCursor = (byte)(1 + codeTable[3]);}
                                            animStep = 0;
                                            break;
                                        case 36:
                                        case 50:
                                            break screens;
                                        case 39:
                                            menuIndex--;
                                            if (menuIndex < 0) {menuIndex = 4;}
                                            break;
                                        default:
                                            phase--;
                                            if (phase < 0) {phase = 5;}
                                            animStep = 0;
                                            break;
                                    }
                                    sound.play(201, false);
                                    break;
                                }
                                return;
                            default:
                                return;
                        }
                        break;
                    case 5: {
                        // Maxt gives the top value for codeTable[phase]; only phases 0 and 1
                        // exist, matching the two settings rows.
                        byte[] Maxt = {5, 4};// 对应每个设置项的最大值
                        switch (act) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                                // Any of -7, -6, -5 or 53 leaves settings for the menu with row 1
                                // selected.
                                screenId = 2;
                                setMessages("确定", "");
                                loadScreen(2);
                                phase = 1;
                                animStep = 0;
                                sound.stop();
                                break;
                            case -4:
                            case -3:
                            case 52:
                            case 54:
                                // Left keys step the value down and wrap to the top value; right
                                // keys step it up and wrap to 0. Example: codeTable[1] at 4, right
                                // gives 5, which is above 4, so 0.
                                if (act != -4 && act != 54) {
                                    codeTable[phase]--;
                                    if (codeTable[phase] < 0) {
                                        codeTable[phase] = Maxt[phase];
                                    }
                                } else {
                                    codeTable[phase]++;
                                    if (codeTable[phase] > Maxt[phase]) {
                                        codeTable[phase] = 0;
                                    }
                                }
                                // Only row 0 plays sound 201 after a change; row 1 changes
                                // silently.
                                switch (phase) {
                                    case 0:
                                        sound.play(201, false);
                                        return;
                                    default:
                                        return;
                                }
                            case -2:
                            case 56:
                                // Settings rows wrap over 0..1.
                                phase++;
                                if (phase > 1) {phase = 0;}
                                sound.play(201, false);
                                break;
                            case -1:
                            case 50:
                                phase--;
                                if (phase < 0) {phase = 1;}
                                sound.play(201, false);
                                break;
                            default:
                                return;
                        }
                        break;
                    }
                    case 6:
                        switch (act) {
                            case -7:
                                // -7 closes an open page first; with none open it returns to the
                                // menu on row 2 and frees dialogLines.
                                if (activityCode == 0) {
                                    screenId = 2;
                                    setMessages("确定", "");
                                    loadScreen(2);
                                    phase = 2;
                                    animStep = 0;
                                    dialogLines = null;
                                    sound.stop();
                                    break;
                                }
                                activityCode = 0;
                                animStep = 0;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                sound.play(202, false);
                                // Confirm opens topic phase at page 0 and reads its page count
                                // from the first loaded line; confirm again closes it.
                                if (activityCode == 0) {
                                    activityCode = 36;
                                    toggle = 0;
                                    helpSection = 0;
                                    TextRenderer.startIndex = 0;
                                    TextRenderer.wrapFlag = 0;
                                    loadImage("gameTitle/levelName");
                                    loadHelpPage(1, phase);
                                    pageCount = (byte) Integer.parseInt(dialogLines[0]);
                                    break;
                                }
                                activityCode = 0;
                                break;
                            case -4:
                            case 54:
                                if (activityCode == 36) {
                                    switch (phase) {
                                        case 0:
                                            // Topic 0 pages up to pageCount. If the renderer
                                            // stopped mid-text (breakIndex not 0) the next page
                                            // starts there, unless wrapFlag is 1, in which case it
                                            // restarts at 0; otherwise the next page starts at 0.
                                            if (toggle < pageCount) {
                                                toggle++;
                                                sound.play(201, false);
                                                if (TextRenderer.breakIndex != 0) {
                                                    TextRenderer.startIndex = TextRenderer.breakIndex;
                                                    TextRenderer.breakIndex = 0;
                                                    if (TextRenderer.wrapFlag == 1) {
                                                        TextRenderer.startIndex = 0;
                                                        TextRenderer.breakIndex = 0;
                                                        break;
                                                    }
                                                    return;
                                                }
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.wrapFlag = 0;
                                                break;
                                            }
                                            return;
                                        case 1:
                                            // Paging topic 1 runs only while helpPage is 0; it is
                                            // set to 1 for the step and back to 0 after. Pages go
                                            // up to 13.
                                            if (helpPage == 0) {
                                                helpPage = 1;
                                                if (toggle < 13) {
                                                    toggle++;
                                                    sound.play(201, false);
                                                    // A positive offset continues in the loaded section;
                                                    // 0 or -1 starts the next help_1_ section from its
                                                    // beginning. Example: if helpOffsets[4] is 0, moving
                                                    // from page 3 to 4 loads help_1_ with helpSection
                                                    // one higher.
                                                    if (helpOffsets[toggle] > 0) {
                                                        TextRenderer.startIndex = helpOffsets[toggle];
                                                    } else {
                                                        helpSection++;
                                                        dialogLines = loadStrings("help_1_" + helpSection, 3);
                                                        TextRenderer.startIndex = 0;
                                                    }
                                                    TextRenderer.wrapFlag = 0;
                                                }
                                                helpPage = 0;
                                                break;
                                            }
                                            return;
                                        case 2:
                                            // Topic 2 turns forward over pages 0..6, each loaded
                                            // by loadHelpPage(2, toggle).
                                            if (toggle < 6) {
                                                sound.play(201, false);
                                                toggle++;
                                                loadHelpPage(2, toggle);
                                                break;
                                            }
                                            return;
                                        case 3:
                                            // Topic 3 turns forward over pages 0..2 and returns in
                                            // every case.
                                            if (toggle < 2) {
                                                sound.play(201, false);
                                                toggle++;
                                                loadHelpPage(3, toggle);
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                }
                                return;
                            case -3:
                            case 52:
                                if (activityCode == 36) {
                                    switch (phase) {
                                        case 0:
                                            if (toggle > 0) {
                                                sound.play(201, false);
                                                // Going back in topic 0 uses fixed start offsets:
                                                // moving from page 1 to 0 gives startIndex 0, from
                                                // page 2 to 1 gives 53.
                                                int[] pageStarts = {0, 53};
                                                toggle--;
                                                TextRenderer.startIndex = pageStarts[toggle];
                                                return;
                                            }
                                            break;
                                        case 1:
                                            if (helpPage == 0) {
                                                helpPage = 1;
                                                if (toggle > 0) {
                                                    sound.play(201, false);
                                                    toggle--;
                                                    // Going back in topic 1 reloads the previous section
                                                    // when the page just left started a section (its
                                                    // offset -1 or 0), then seeks to the new page's
                                                    // offset; a page whose own offset is -1 starts at 0.
                                                    // Example: toggle 5 to 4 with helpOffsets[5] 0 and
                                                    // helpOffsets[4] 120 reloads the earlier section at
                                                    // 120.
                                                    if (helpOffsets[toggle] != -1) {
                                                        if (helpOffsets[toggle + 1] == -1 || helpOffsets[toggle + 1] == 0) {
                                                            helpSection--;
                                                            dialogLines = loadStrings("help_1_" + helpSection, 3);
                                                        }
                                                        TextRenderer.startIndex = helpOffsets[toggle];
                                                    } else {
                                                        TextRenderer.startIndex = 0;
                                                    }
                                                    TextRenderer.wrapFlag = 0;
                                                }
                                                helpPage = 0;
                                                return;
                                            }
                                            break;
                                        case 2:
                                            // Topics 2 and 3 turn back down to page 0 and reload
                                            // the page through loadHelpPage.
                                            if (toggle > 0) {
                                                sound.play(201, false);
                                                toggle--;
                                                loadHelpPage(2, toggle);
                                                return;
                                            }
                                            break;
                                        case 3:
                                            if (toggle > 0) {
                                                sound.play(201, false);
                                                toggle--;
                                                loadHelpPage(3, toggle);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                return;
                            case -2:
                            case 56:
                                // Outside a page, up and down wrap the topic cursor over 0..2;
                                // sound 201 plays even while a page is open.
                                if (activityCode != 36) {
                                    phase++;
                                    if (phase > 2) {phase = 0;}
                                    animStep = 0;
                                }
                                sound.play(201, false);
                                break;
                            case -1:
                            case 50:
                                if (activityCode != 36) {
                                    phase--;
                                    if (phase < 0) {phase = 2;}
                                    animStep = 0;
                                }
                                sound.play(201, false);
                                break;
                            default:
                                return;
                        }
                        break;
                    case 8:
                        switch (act) {
                            case -7:
                            case -5:
                            case 53:
                                // Confirm or -7 returns to screen 2 without calling loadScreen,
                                // freeing dialogLines.
                                screenId = 2;
                                setMessages("确定", "");
                                dialogLines = null;
                                return;
                            default:
                                return;
                        }
                    case 10:
                        handleTalkKey(act);
                        return;
                    case 11:
                        // Screen 11 picks its key handler by subState; values other than 0..3 and
                        // 5 ignore the key.
                        switch (subState) {
                            case 0:
                                handleStoryKey(act);
                                break;
                            case 1:
                                handleKeyBoard(act);
                                break;
                            case 2:
                                handleKeyTutorial(act);
                                break;
                            case 3:
                                handleKeyPuzzle(act);
                                break;
                            case 5:
                                handleKeySlide(act);
                                return;
                            default:
                                return;
                        }
                        break;
                    case 12:
                        // Mode 2 is the ending chooser; keys act by endingId.
                        if (mode == 2) {
                            switch (act) {
                                case -6:
                                case -5:
                                case 53:
                                    switch (endingId) {
                                        case 0:
                                            // Step 0 resets the text pointers and opens slot
                                            // selection.
                                            TextRenderer.startIndex = 0;
                                            TextRenderer.breakIndex = 0;
                                            TextRenderer.wrapFlag = 0;
                                            endingId = 1;
                                            sound.play(202, false);
                                            break;
                                        case 1:
                                            // Slots 4 and 6 cannot be confirmed; other slots open
                                            // the yes/no prompt with yes (toggle 0) preselected.
                                            if (phase != 4 && phase != 6) {
                                                toggle = 0;
                                                endingId = 2;
                                                break;
                                            }
                                            return;
                                        case 2:
                                            if (toggle == 0) {
                                                // Yes maps the slot to a script: slots 0..3 give
                                                // 50..53 and slot 5 gives 54. Example: phase 2 loads
                                                // ending_52.
                                                endingId = phase == 5 ? (byte) 54 : (byte) (50 + phase);
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.breakIndex = 0;
                                                TextRenderer.wrapFlag = 0;
                                                currentScript = "ending_" + endingId;
                                                drawGroupHint(currentScript);
                                                handleTouch(1);
                                                // endingText is sized from scriptLengths as it
                                                // stands after drawGroupHint and handleTouch, then
                                                // replaced by loadStrings with the same count.
                                                endingText = new String[scriptLengths.length];
                                                endingText = loadStrings(currentScript, scriptLengths.length);
                                                // The best route needs stats[3] at 5 and the slot's
                                                // column 3 at least its column 8: level becomes 25,
                                                // endingId keeps 50..54 and sound 300 loops. Every
                                                // other case switches endingId to 100 with sound 301
                                                // looping.
                                                if (stats[3] == 5) {
                                                    if (gridOffsets[phase][3] >= gridOffsets[phase][8]) {
                                                        level = 25;
                                                        sound.play(300, true);
                                                        return;
                                                    }
                                                    endingId = 100;
                                                    sound.play(301, true);
                                                    return;
                                                }
                                                endingId = 100;
                                                sound.play(301, true);
                                                break;
                                            }
                                            // No returns to slot selection.
                                            endingId = 1;
                                            break;
                                        case 3:
                                            endingId = 0;
                                            sound.play(202, false);
                                            break;
                                        case 4:
                                            TextRenderer.startIndex = 0;
                                            TextRenderer.breakIndex = 0;
                                            TextRenderer.wrapFlag = 0;
                                            currentScript = "ending_100";
                                            drawGroupHint(currentScript);
                                            handleTouch(1);
                                            endingText = new String[scriptLengths.length];
                                            endingText = loadStrings(currentScript, scriptLengths.length);
                                            level = 1;
                                            endingId = 100;
                                            break;
                                        case 50:
                                        case 51:
                                        case 52:
                                        case 53:
                                        case 54:
                                        case 100:
                                            // Each confirm either continues the same line from
                                            // breakIndex (overflowFlag 1) or moves to the next
                                            // line. The reader ends, heading to scene 110 through
                                            // loading, when endingId is 100 and level is 25, or
                                            // when level equals the script's line count.
                                            if (TextRenderer.overflowFlag == 1) {
                                                TextRenderer.startIndex = TextRenderer.breakIndex;
                                                TextRenderer.breakIndex = 0;
                                            } else {
                                                level++;
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.wrapFlag = 0;
                                            }
                                            if (TextRenderer.overflowFlag == 0) {
                                                if (level == 25 && endingId == 100) {
                                                    nextScene = 110;
                                                    screenId = 100;
                                                    break;
                                                }
                                                if (level == scriptLengths.length) {
                                                    nextScene = 110;
                                                    screenId = 100;
                                                    return;
                                                }
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                case -4:
                                case 54:
                                    if (endingId == 1) {
                                        // While choosing (endingId 1) arrows move phase through
                                        // navTable: column 3 right, 2 left, 1 down, 0 up; at other
                                        // steps left and right flip the yes/no toggle.
                                        phase = navTable[phase][3];
                                        break;
                                    }
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                    break;
                                case -3:
                                case 52:
                                    if (endingId == 1) {
                                        phase = navTable[phase][2];
                                        break;
                                    }
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                    break;
                                case -2:
                                case 56:
                                    if (endingId == 1) {
                                        phase = navTable[phase][1];
                                        break;
                                    }
                                    return;
                                case -1:
                                case 50:
                                    if (endingId == 1) {
                                        phase = navTable[phase][0];
                                        break;
                                    }
                                    return;
                                default:
                                    return;
                            }
                            break;
                        }
                        if (mode == 1) {
                            switch (act) {
                                case -6:
                                case -5:
                                case 53:
                                    // Mode 1 confirm starts activity scene 19 at difficulty 2
                                    // through the loading screen; a cup win on screen 19 later
                                    // clears mode 1.
                                    difficulty = 2;
                                    animating = false;
                                    nextScene = 19;
                                    loadResources(2);
                                    screenId = 100;
                                    sound.play(202, false);
                                    return;
                                default:
                                    return;
                            }
                        }
                        if (mode == 5) {
                            switch (act) {
                                case -6:
                                case -5:
                                case 53:
                                    // Mode 5 pages the examination text; once level reaches 2 it
                                    // clears mode, activityCode and the ending buffers and
                                    // returns.
                                    if (TextRenderer.overflowFlag == 1) {
                                        TextRenderer.startIndex = TextRenderer.breakIndex;
                                        TextRenderer.breakIndex = 0;
                                    } else {
                                        level++;
                                        TextRenderer.startIndex = 0;
                                        TextRenderer.wrapFlag = 0;
                                    }
                                    if (TextRenderer.overflowFlag == 0) {
                                        switch (level) {
                                            case 2:
                                                level = 0;
                                                activityCode = 0;
                                                mode = 0;
                                                endingText = null;
                                                endingImages = null;
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.wrapFlag = 0;
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                        // Modes other than 1, 2 and 5 pass the key to the map handler.
                        handleMapKey(act);
                        break;
                    case 13:
                        handleResultKey(act);
                        return;
                    case 14:
                        advanceStage(act);
                        return;
                    case 15:
                        // Screens 15..22 share a pattern: activityCode 34 routes keys to the game
                        // handler and 35 is the result screen. In practice (playMode 3) result
                        // keys go to handleKeyEvent with the screen id; otherwise confirm, once
                        // busyFlag is 0, frees the activity object, raises difficulty if level is
                        // 0 and calls finishRound with inBattle set to 1 only around the call.
                        switch (activityCode) {
                            case 34:
                                handleBattleKey(act);
                                break;
                            case 35:
                                if (playMode == 3) {
                                    handleKeyEvent(act, 15);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            // Screen 15 drops introScene before finishing the
                                            // round.
                                            introScene = null;
                                            if (level == 0) {
                                                difficulty++;
                                            }
                                            inBattle = 1;
                                            finishRound();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 16:
                        switch (activityCode) {
                            case 34:
                                // Keys reach the puzzle only while battleScreen.phase[1] is 0.
                                if (battleScreen.phase[1] == 0) {
                                    handlePuzzleKey(act);
                                    break;
                                }
                                return;
                            case 35:
                                if (playMode == 3) {
                                    handleKeyEvent(act, 16);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            battleScreen = null;
                                            if (level == 0) {
                                                difficulty++;
                                            }
                                            inBattle = 1;
                                            finishRound();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 17:
                        switch (activityCode) {
                            case 34: {
                                // Input is blocked while any of the 36 cells holds 20 or more or
                                // -1; full only ever moves from 0 to 1. The board must be at least
                                // 6 by 6.
                                int full = 0;
                                for (byte i = 0; i < 6; i++) {
                                    for (byte j = 0; j < 6; j++) {
                                        if (brewBoard.board[i][j] >= 20 || brewBoard.board[i][j] == -1) {
                                            full = 1;
                                        }
                                    }
                                }
                                if (full == 0) {
                                    handleBrewKey(act);
                                    break;
                                }
                                return;
                            }
                            case 35:
                                if (playMode == 3) {
                                    handleKeyEvent(act, 17);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            brewBoard = null;
                                            if (level == 0) {
                                                difficulty++;
                                            }
                                            inBattle = 1;
                                            finishRound();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 18:
                        switch (activityCode) {
                            case 34:
                                handleGameKey(act);
                                break;
                            case 35:
                                // Screen 18 has no practice branch, so its result screen always
                                // finishes the round on confirm.
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            dialogScreen = null;
                                            if (level == 0) {
                                                difficulty++;
                                            }
                                            inBattle = 1;
                                            finishRound();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 19:
                        switch (activityCode) {
                            case 34:
                                handleQuizKey(act);
                                break;
                            case 35:
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        if (busyFlag == 0) {
                                            // A win needs mode 1 and spareFlag of at least 7 +
                                            // mode * 7, which is 14 for mode 1; since mode must be
                                            // 1, other modes never win here.
                                            boolean win = false;
                                            if (mode == 1 && cupView.spareFlag >= 7 + mode * 7) {
                                                win = true;
                                            }
                                            sound.stop();
                                            if (win == true) {
                                                action = -1;
                                                stats[0] -= 5;
                                                // stats[3] jumps to 3 if below it, else rises by one
                                                // and stops at 5. Example: 1 becomes 3, then 4, then
                                                // 5, and stays 5.
                                                if (stats[3] < 3) {
                                                    stats[3] = 3;
                                                } else {
                                                    stats[3]++;
                                                    if (stats[3] >= 5) {
                                                        stats[3] = 5;
                                                    }
                                                }
                                                stats[2] += bonusTable[4];
                                            }
                                            cupView = null;
                                            // From mode 1 the run goes to selectNextScene with
                                            // difficulty 3 instead of finishRound.
                                            if (mode == 1) {
                                                mode = 0;
                                                difficulty = 3;
                                                cursor = 0;
                                                selectNextScene();
                                                break screens;
                                            }
                                            if (level == 0) {
                                                difficulty++;
                                            }
                                            inBattle = 1;
                                            finishRound();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 21:
                        switch (activityCode) {
                            case 34:
                                handlePuzzleKey2(act);
                                break;
                            case 35:
                                if (playMode == 3) {
                                    handleKeyEvent(act, 21);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            effectView = null;
                                            if (level == 0) {
                                                difficulty++;
                                            }
                                            inBattle = 1;
                                            finishRound();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 22:
                        switch (activityCode) {
                            case 34:
                                handleKey(act);
                                break;
                            case 35:
                                if (playMode == 3) {
                                    handleKeyEvent(act, 22);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            battleState = null;
                                            if (level == 0) {
                                                difficulty++;
                                            }
                                            inBattle = 1;
                                            finishRound();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 80:
                        switch (act) {
                            case -6:
                            case -5:
                            case 53: {
                                // Confirm advances the event script one line. If text is still
                                // pending (breakIndex not 0), level is taken back so the same line
                                // continues, unless wrapFlag is 1, which restores the advance.
                                int step = 0;
                                level++;
                                if (TextRenderer.breakIndex != 0) { //有未结束的对话
                                    level--;
                                    TextRenderer.startIndex = TextRenderer.breakIndex;
                                    TextRenderer.breakIndex = 0;
                                    if (TextRenderer.wrapFlag == 1) {
                                        TextRenderer.startIndex = 0;
                                        TextRenderer.breakIndex = 0;
                                        level++;
                                    }
                                } else {
                                    TextRenderer.startIndex = 0;
                                    TextRenderer.wrapFlag = 0;
                                }
                                // action and the new level choose step: 1 at the first threshold
                                // swaps in the next event image, 2 at the second ends the event.
                                // Example: action 3 reaching level 3 loads intro/event4; reaching
                                // level 7 ends it.
                                switch (action) {
                                    case 1:
                                        switch (level) {
                                            case 2:
                                                step = 1;
                                                break;
                                            case 6:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (level) {
                                            case 3:
                                                step = 1;
                                                break;
                                            case 7:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 5:
                                        switch (level) {
                                            case 2:
                                                step = 1;
                                                break;
                                            case 7:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 7:
                                        switch (level) {
                                            case 5:
                                                step = 1;
                                                break;
                                            case 8:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                switch (step) {
                                    case 1:
                                        loadScreen(80);
                                        introImages[1] = loadImage("intro/event" + (action + 1));
                                        animating = false;
                                        break screens;
                                    case 2:
                                        // Ending an event clears the picked activities and the
                                        // script, then heads for scene 12; screenId holds 12 while
                                        // loadResources(2) runs and is switched to 100 only after
                                        // it.
                                        for (byte i = 0; i < 3; i++) {
                                            itemIndexes[i] = -1;
                                        }
                                        endingText = null;
                                        action = -1;
                                        level = 0;
                                        eventStep = 0;
                                        nextScene = 12;
                                        screenId = 12;
                                        loadResources(2);
                                        sound.stop();
                                        screenId = 100;
                                        return;
                                    default:
                                        return;
                                }
                            }
                            default:
                                return;
                        }
                    case 90:
                        // Any key acts. The first press (activityCode 0) restores stats[0] by
                        // hintValues[itemIndexes[difficulty] - 8] when challengeCount is 120, else
                        // by 30, capped at bonus. Example: 80 + 30 = 110, cut to 100 with bonus
                        // 100.
                        if (activityCode == 0) {
                            if (challengeCount == 120) {
                                stats[0] += hintValues[itemIndexes[difficulty] - 8];
                            } else {
                                stats[0] += 30;
                            }
                            if (stats[0] >= bonus) {
                                stats[0] = bonus;
                            }
                            activityCode = 36;
                            return;
                        }
                        // The second press moves on: difficulty rises, resources reload and
                        // selectNextScene picks the next scene.
                        sound.stop();
                        activityCode = 0;
                        difficulty++;
                        loadResources(2);
                        challengeCount = 0;
                        selectNextScene();
                        return;
                    case 110:
                        // Any key clears the session state and images and returns through loading
                        // to scene 2.
                        gameState = 0;
                        sceneStep = 0;
                        animStep = 0;
                        phase = 0;
                        menuImages = null;
                        dialogLines = null;
                        introImages = null;
                        for (byte i = 0; i < 3; i++) {
                            itemIndexes[i] = -1;
                        }
                        nextScene = 2;
                        screenId = 100;
                        sound.stop();
                        return;
                    case 120:
                        switch (keyAction) {
                            case -6:
                            case -5:
                            case 53:
                                // Confirm pages the question script; the level checks below act on
                                // the level after this step.
                                if (TextRenderer.overflowFlag == 1) {
                                    TextRenderer.startIndex = TextRenderer.breakIndex;
                                    TextRenderer.breakIndex = 0;
                                } else {
                                    level++;
                                    TextRenderer.startIndex = 0;
                                    TextRenderer.wrapFlag = 0;
                                }
                                if (TextRenderer.overflowFlag == 0) {
                                    switch (level) {
                                        case 3:
                                            // At level 3 the answer in toggle is checked against
                                            // errorData[0]: wrong sets subState 1 and jumps to
                                            // level 4; right sets subState 2 and steps back to
                                            // level 2. Reaching level 3 again with subState 2 adds
                                            // 2 to the activity's column 3 and steps back once
                                            // more.
                                            if (subState == 0) {
                                                if (toggle != Integer.parseInt(errorData[0])) {
                                                    subState = 1;
                                                    level = 4;
                                                    break;
                                                }
                                                subState = 2;
                                                level--;
                                                break;
                                            }
                                            if (subState == 2) {
                                                level = 2;
                                                gridOffsets[itemIndexes[difficulty]][3] += 2;
                                                subState = 3;
                                                break;
                                            }
                                            return;
                                        case 4:
                                        case 6:
                                            // At level 4 or 6 the question ends and the activity
                                            // for itemIndexes[difficulty] starts: ids 5 and 6 map
                                            // to scenes 21 and 22, others to 15 plus the id.
                                            // Example: id 2 gives scene 17.
                                            TextRenderer.startIndex = 0;
                                            TextRenderer.breakIndex = 0;
                                            TextRenderer.wrapFlag = 0;
                                            level = 0;
                                            subState = 0;
                                            switch (itemIndexes[difficulty]) {
                                                case 5:
                                                    nextScene = 21;
                                                    break;
                                                case 6:
                                                    nextScene = 22;
                                                    break;
                                                default:
                                                    nextScene = (byte) (15 + itemIndexes[difficulty]);
                                                    break;
                                            }
                                            sound.stop();
                                            // enterState runs before screenId becomes 100, and the
                                            // same fadingOut and loadState 4 are set as when
                                            // leaving the loading reader.
                                            enterState(nextScene);
                                            screenId = 100;
                                            fadingOut = true;
                                            animating = false;
                                            loadState = 4;
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                }
                                return;
                            case -4:
                            case -3:
                            case 52:
                            case 54:
                                // Right keys set toggle to 1 and left keys to 0; confirm then
                                // checks it against errorData[0].
                                if (act != 52 && act != -3) {
                                    toggle = 1;
                                    break;
                                }
                                toggle = 0;
                                break;
                            default:
                                return;
                        }
                        break;
                    case 999:
                        // 暂停界面：恢复音乐并返回原界面
                        if (keyAction == -7) {
                            sound.play(savedSound, savedSoundLoop);
                            screenId = savedScreen;
                            pauseState = 0;
                        }
                        return;
                    default:
                        break;
                }
            }
            // Every branch for screens other than loading ends here.
            return;
        }
        // The loading screen takes keys only when menuIndex is 100 and loadState is at least 5,
        // acting as a help reader until confirmed.
        if (menuIndex == 100 && loadState >= 5) {
            if (act != -5 && act != 53 && act != -6) {
                // Left and right step through helpData_1..102, wrapping at both ends. Example:
                // page 1, left gives 0, which is below 1, so 102.
                if (act == -3 || act == 52) {          //  Read down line
                    helpPage--;
                    if (helpPage < 1) {helpPage = 102;}
                    helpLines = loadStrings("helpData_" + helpPage, 2);
                    sound.play(201, false);
                    return;
                }
                if (act == -4 || act == 54) {        //  Read up  line
                    helpPage++;
                    if (helpPage > 102) {helpPage = 1;}
                    helpLines = loadStrings("helpData_" + helpPage, 2);
                    sound.play(202, false);
                }
            } else {
                // Confirm (-5, 53 or -6) frees the reader's data, enters nextScene and starts the
                // fade with loadState 4; menuIndex goes back to 0.
                helpIndex = 0;
                hintSteps = null;
                enterState(nextScene);
                optionImages = null;
                columnHeights = null;
                columnDirections = null;
                columnCount = 0;
                loadState = 4;
                fadingOut = true;
                menuIndex = 0;
                // Outside practice, with no activity picked yet, mode decides how the new scene
                // starts.
                if (playMode != 3 && itemIndexes[0] == -1 && itemIndexes[1] == -1 && itemIndexes[2] == -1) {
                    if (mode == 1) {
                        // Mode 1 picks activity id 4 for all three entries at difficulty 2, with
                        // activityCode 40.
                        itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 4;
                        difficulty = 2;
                        loadResources(2);
                        activityCode = 40;
                    } else if (mode == 2) {
                        // Counts slots 0..6 whose column 3 reached column 8; none met sends the
                        // ending flow to step 4 (ending_100), any met starts it at step 0.
                        byte yes = 0;
                        for (byte i = 0; i < 7; i++) {
                            if (gridOffsets[i][3] >= gridOffsets[i][8]) {
                                yes++;
                            }
                        }
                        if (yes == 0) {
                            endingId = 4;
                        } else {
                            endingId = 0;
                        }
                        activityCode = 110;
                    } else if (mode == 5 && action == -1) {
                        // Finds the slot with the highest column 3 among slots 0..5: a descending
                        // sort puts the maximum first, then the first slot holding that score wins
                        // ties. Example: scores 3, 7, 7, 2, 0, 1 give 7 and slot 1, loading
                        // examinationIndex_1.
                        int[] scriptList = new int[6];
                        for (byte i = 0; i < 6; i++) {
                            scriptList[i] = gridOffsets[i][3];
                        }
                        // 降序排序，取最高分
                        for (byte i = 0; i < 5; i++) {
                            for (byte j = (byte) (i + 1); j < 6; j++) {
                                if (scriptList[i] < scriptList[j]) {
                                    byte swap = (byte) scriptList[i];
                                    scriptList[i] = scriptList[j];
                                    scriptList[j] = swap;
                                }
                            }
                        }
                        byte max = 0;
                        for (byte i = 0; i < 6; i++) {
                            if (gridOffsets[i][3] == scriptList[0]) {
                                max = i;
                                break;
                            }
                        }
                        TextRenderer.startIndex = 0;
                        TextRenderer.breakIndex = 0;
                        TextRenderer.wrapFlag = 0;
                        currentScript = "examinationIndex_" + max;
                        drawGroupHint(currentScript);
                        endingText = new String[scriptLengths.length];
                        endingText = loadStrings(currentScript, scriptLengths.length);
                        handleTouch(1);
                        activityCode = 81;
                    }
                }
                // Entering scene 11 also sets menuState to 11.
                if (nextScene == 11) {
                    menuState = 11;
                }
                // Mode 2 enters silently; other modes play sound 202.
                if (mode != 2) {
                    sound.play(202, false);
                    return;
                }
            }
        }
    }
}
