/*
 * Runs a minigame in which single units enter one of nine lanes (three rows of three), drift
 * sideways and are cleared with a scoring effect. The constructor resets all lane state to -1,
 * loads the images and spawns the first unit. Each call to render draws the backgrounds and then
 * calls drawUnits, which draws every live lane and advances its phase and frame counter. render
 * then runs the music and effect-sound sequences, respawns when no lane is live, and ticks
 * game.score as a round clock up to 600. playEffect adds the points, frees the lane and clears its
 * row flag when a lane's sub-frame reaches 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Minigame 7: units drift across three rows of three lanes each and are
 * removed with a scoring effect once their animation finishes.
 */
public final class MiniGame7 {

    /**
     * Shared canvas that supplies the image pools, random numbers, sound, the level tier in
     * stats[9] and the round clock kept in game.score.
     */
    GameCanvas game;

    // [9][8] per-lane state: 0 id, 1 x, 2 y, 3 direction, 4 base x,
    // 5 frame counter, 6 phase, 7 spawn timer (-1 = unused)
    public short[][] laneState = new short[9][8];

    // per-level triples: [lvl*3 + 0] spawn timer reset, [lvl*3 + 1] spawn window start, [lvl*3 + 2] drift speed
    public byte[] timings = new byte[] {
        40,  20, 2,
        20,   5, 7,
        10,   5, 8
    };

    // RGB colour per lane for the effect drawn in phases 1-3
    private short[][] laneColors = new short[][] {
        {241, 113, 59},
        {255, 255, 255},
        {241, 113, 59},
        {248, 208, 50},
        {181, 72, 13},
        {254, 170, 213},
        {153, 205, 255},
        {217, 69, 198},
        {200, 197, 246}
    };

    // 9 lane x values followed by 3 row y values
    public short[] positions = new short[] {
        46, 106, 166,  34, 94, 154,  58, 118, 178,  42, 133, 230
    };

    // base x per lane
    public short[] baseX = new short[] {
        54, 114, 174,  42, 102, 162,  66, 126, 186
    };

    // 0-1 start x per direction, 2-10 start y per lane
    public short[] offsets = new short[] {
        -18, 258, 97, 97, 97, 194, 195, 194, 0, 0, 0
    };

    // 9 lane x values followed by 3 row y values for the lane backgrounds
    public short[] anchors = new short[] {
        76, 134, 203,  62, 121, 194,  86, 149, 215,  19, 110, 207
    };

    // [9][11] sprite indices and offsets per lane
    public byte[][] spriteTable = new byte[][] {
        {11, -1, -1, 12, 0, 0, 3, 0, 0, -13, 23},
        {13, 16, 14, 15, 0, 0, 0, -4, -4, -4, 23},
        {17, -1, 18, 19, 0, 0, 0, 0, -20, -20, 14},
        {20, 23, 21, 22, 0, 0, 5, -14, -14, -14, 17},
        {24, 27, 25, 26, 0, -1, -9, -3, -9, -9, 25},
        {28, -1, 29, 30, 0, 0, 0, 0, -23, -23, 4},
        {31, 34, 32, 33, 0, 0, 0, -3, -3, -3, 12},
        {35, 38, 36, 37, 0, -1, -1, -3, -3, -3, 11},
        {39, 42, 40, 41, 0, 0, 0, -16, -16, -16, 11}
    };

    // [9][18] effect positions (two arrangements per lane)
    private short[][] effectOffsets = new short[][] {
        {-20, -11, -13, 6, 12, -30, -31, -21, -28, -19, -19, -9, 7, 9, -28, -29, -28, -23},
        {-22, -13, -15, 14, 20, -40, -41, -31, -38, -28, -21, -11, 15, 17, -38, -39, -37, -32},
        {-21, -12, -14, 14, 20, -39, -40, -30, -38, -28, -20, -10, 15, 17, -37, -38, -37, -32},
        {-21, -12, -14, 11, 17, -47, -48, -38, -33, -23, -20, -10, 12, 14, -45, -46, -32, -27},
        {-17, -8, -10, 13, 19, -43, -44, -34, -37, -27, -16, -6, 14, 16, -41, -42, -36, -31},
        {-17, -8, -10, 18, 24, -46, -47, -37, -40, -30, -16, -6, 19, 21, -44, -45, -39, -34},
        {-24, -15, -17, 11, 17, -45, -46, -36, -43, -33, -23, -13, 12, 14, -43, -44, -42, -37},
        {-25, -16, -18, 11, 17, -45, -46, -36, -43, -33, -24, -14, 12, 14, -43, -44, -42, -37},
        {-20, -11, -13, 8, 14, -44, -45, -35, -43, -33, -19, -9, 9, 11, -42, -43, -42, -37}
    };

    // per-row "row busy" flag (row = lane / 3)
    public byte[] rowBusy;

    /**
     * Points gained from playEffect: 10, 8, 5 or 1 per cleared unit, by effect type 0 to 3.
     */
    public int score;
    /**
     * Raised once for each effect that completes, whatever its type.
     */
    public int hitCount;

    // effect phase (0 = idle, 1..19 hit sequence, 20..32 miss sequence)
    private byte effectPhase;

    // counts up to 3, then restarts the background music
    private byte musicDelay;

    public MiniGame7(GameCanvas game) {

        rowBusy = new byte[3];
        this.game = game;
        // Selects the timing row for this game; drawUnits indexes timings with game.stats[9] * 3, so
        // the stored value must be 0, 1 or 2 or the reads run past the 9-entry array.
        game.stats[9] = game.dayTiers[game.dayIndex + 3];

        // start y of the bottom row lanes depends on the screen height
        short edge = (short) (game.screenHeight - 7);
        // These are the start y values for lanes 6 to 8 (read as offsets[unit + 2]); for example,
        // a 320-pixel-high screen gives 313.
        offsets[10] = offsets[9] = offsets[8] = edge;

        // Slot 0 at -1 marks a free lane for spawnUnit and drawUnits, phase -1 means drifting, and
        // the spawn timer in slot 7 starts at -1, so its first increment gives 0.
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 8; c++)
                laneState[r][c] = -1;

        // Replaces game.images and game.introImages, which render and drawUnits index, so it has
        // to run before the first frame.
        loadImages();
        // Every lane has just been cleared, so the row check in spawnUnit passes for whatever lane
        // it picks.
        spawnUnit();
        // game.score is used here as a frame clock; render ends the round when it reaches 600.
        game.score = 0;
    }

    // picks a random lane and spawns a unit there if its row is empty
    private byte spawnUnit() {
        boolean spawned = false;
        // The body runs once, because done becomes true after the first pass, so a blocked row
        // returns 0 with no retry.
        for (boolean done = false; !done; done = true) {
            byte unit;
            // The row comes from integer division: lanes 0 to 2 are row 0, 3 to 5 are row 1, and
            // lane 7 gives 7 / 3 = 2.
            if (((unit = (byte) game.random(0, 8)) / 3) == 0) {
                if ((laneState[0][0] == -1) && (laneState[1][0] == -1) && (laneState[2][0] == -1))
                    spawned = true;
            } else if ((unit / 3) == 1) {
                if ((laneState[3][0] == -1) && (laneState[4][0] == -1) && (laneState[5][0] == -1))
                    spawned = true;
            } else if ((laneState[6][0] == -1) && (laneState[7][0] == -1) && (laneState[8][0] == -1)) {
                spawned = true;
            }

            if (spawned) {
                laneState[unit][0] = unit;
                // direction indexes offsets[0] or offsets[1] (x = -18 or 258) and is stored plus
                // one in slot 3; drawUnits adds the speed when slot 3 is 1 and subtracts it
                // otherwise.
                byte direction = (byte) game.random(0, 1);
                laneState[unit][1] = offsets[direction];
                // Only slots 0 to 4 are written, so slots 5 to 7 keep the values they held, which
                // is -1 after a reset.
                laneState[unit][2] = offsets[unit + 2];
                laneState[unit][3] = (short) (direction + 1);
                laneState[unit][4] = baseX[unit];
                return 1;
            }
        }
        return 0;
    }

    public final void render(Graphics graphics) {
        // background strips
        if (game.frameToggle == 0) {
            // The tile count is screenWidth / 12 + 1, so a 240-pixel width draws 21 tiles of 12
            // pixels per strip; the strips are drawn only on frames where game.frameToggle is 0.
            for (byte seg = 0; seg < (game.screenWidth / 12) + 1; seg++) {
                graphics.drawImage(game.images[0], (seg * 12) + -6, 96, 20);
                graphics.drawImage(game.images[0], (seg * 12) + 6, 193, 20);
                graphics.drawImage(game.images[0], (seg * 12) + -6, game.screenHeight, 36);
            }
        }

        // lane backgrounds
        for (byte lane = 0; lane < 9; lane++) {
            // Lanes in phases other than 1 to 3 draw their background at the anchor; in phases 1
            // to 3 it moves 13 pixels down while the frame counter is 6 or less and is left out
            // after that.
            if ((laneState[lane][6] > 3) || (laneState[lane][6] < 1)) {
                graphics.drawImage(game.images[10], anchors[lane], anchors[9 + (lane / 3)], 20);
            } else if (laneState[lane][5] <= 6) {
                graphics.drawImage(game.images[10], anchors[lane], anchors[9 + (lane / 3)] + 13, 20);
            }
        }

        // drawUnits runs before the sound sequences, so a lane that sets effectPhase to 1 this
        // frame is still live when case 2 below reads its phase.
        byte anyActive = drawUnits(graphics);

        // musicDelay counts from 0 to 3, then restarts looping music 220 and parks at -1, so it
        // fires once until reset.
        if (musicDelay >= 0) {
            musicDelay++;
            // The field starts at zero, so renders 1 and 2 leave 1 and 2 and render 3 starts the
            // loop.
            if (musicDelay >= 3) {
                musicDelay = -1;
                game.sound.play(220, true);
            }
        }

        // effect sound sequences
        if ((effectPhase >= 1) && (effectPhase < 20)) {
            // effectPhase is raised before the switch, so a value of 1 set during drawUnits
            // becomes 2 in the same render and its sound plays at once; ten renders later it
            // reaches 12 and the looping music restarts.
            effectPhase++;
            switch (effectPhase) {
                case 2:
                    for (byte lane = 0; lane < 9; lane++) {
                        if (laneState[lane][0] != -1) {
                            switch (laneState[lane][6]) {
                                case 3:
                                    game.sound.play(224, false);
                                    break;
                                case 2:
                                case 1:
                                    game.sound.play(208, false);
                                    break;
                            }
                        }
                    }
                    break;
                case 12:
                    effectPhase = 0;
                    game.sound.play(220, true);
                    break;
            }
        } else if (effectPhase >= 20) {
            effectPhase++;
            switch (effectPhase) {
                case 22:
                    game.sound.play(224, false);
                    break;
                case 32:
                    effectPhase = 0;
                    game.sound.play(220, true);
                    break;
            }
        }

        // keep spawning while no unit is alive
        if (anyActive == 0) {
            // anyActive is 0 only when every lane was free during the pass, and drawUnits spawns
            // only from live lanes, so this call finds every row free.
            spawnUnit();
        }

        // round-clock (game.score) timeout handling
        if ((game.state == 0) && (game.popupId == 0)) {
            game.score++;
            if (game.score >= 600) {
                game.sound.stop();
                game.toggle = 0;
                game.busyFlag = 1;
                game.activityCode = 35;
                game.loadScreen(35);
            }
        }

        game.drawScoreBar(graphics, 7);
    }

    // per-lane draw and state update; returns 1 if any unit is alive
    public final byte drawUnits(Graphics graphics) {
        boolean anyUnit = false;
        for (byte lane = 0; lane < 9; lane++) {
            // A lane is skipped only when its id is -1; the other slots are not checked.
            if (laneState[lane][0] != -1) {
                anyUnit = true;

                // In phase 5 a unit has drifted past its lane; playEffect frees it when the
                // counter reaches 6, since it is called with frame = counter - 1.
                if (laneState[lane][6] == 5) {
                    // blink by clipping every other frame
                    if ((laneState[lane][5] % 2) == 0)
                        graphics.setClip(-10, -10, 1, 1);
                    if (laneState[lane][5] >= 6) {
                        for (byte slot = 0; slot < 8; slot++)
                            laneState[lane][slot] = -1;
                    }
                }

                // Anchor 33 is BOTTOM|HCENTER, so x and y mark the unit's bottom centre;
                // spriteTable column 1 is an optional overlay (-1 for none), lifted by column 7.
                graphics.drawImage(game.images[spriteTable[lane][0]], laneState[lane][1], laneState[lane][2], 33);
                if (spriteTable[lane][1] != -1) {
                    graphics.drawImage(game.images[spriteTable[lane][1]], laneState[lane][1],
                            laneState[lane][2] + spriteTable[lane][7], 33);
                }
                // Restoring the full clip after both draws keeps the 1x1 off-screen clip used for
                // blinking from hiding later lanes or effects.
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

                // mark row busy and advance the frame counter
                if (laneState[lane][6] != -1) {
                    rowBusy[lane / 3] = 1;
                    laneState[lane][5]++;
                }

                switch (laneState[lane][6]) {
                    case 1:
                    case 2:
                    case 3:
                        // Draws a 1-pixel-wide bar in the lane colour; for lane 0 it sits at x =
                        // 46 + 8 = 54, y = 42 + 15 = 57 and is 23 pixels tall.
                        if (laneState[lane][5] <= 6) {
                            GameCanvas.fillRect(graphics,
                                    positions[lane] + 8, 15 + positions[9 + (lane / 3)],
                                    1, spriteTable[lane][10],
                                    laneColors[lane][0], laneColors[lane][1], laneColors[lane][2]);
                        }
                        // Counters 3 and 4 show sprite column 2, counters 5 and 6 show column 3,
                        // and counters 7 to 12 show column 3 plus the sparkle set, with odd
                        // counters using effectOffsets columns 0 to 9 and even counters columns 10
                        // to 17.
                        switch (laneState[lane][5]) {
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                // alternating effect frames, then scoring
                                graphics.drawImage(game.images[spriteTable[lane][3]],
                                        laneState[lane][1] + spriteTable[lane][6],
                                        laneState[lane][2] + spriteTable[lane][9], 33);
                                if ((laneState[lane][5] % 2) == 1) {
                                    graphics.drawImage(game.images[43], laneState[lane][1] + effectOffsets[lane][0],
                                            laneState[lane][2] + effectOffsets[lane][5], 20);
                                    graphics.drawImage(game.images[44], laneState[lane][1] + effectOffsets[lane][1],
                                            laneState[lane][2] + effectOffsets[lane][6], 20);
                                    graphics.drawImage(game.images[46], laneState[lane][1] + effectOffsets[lane][2],
                                            laneState[lane][2] + effectOffsets[lane][7], 20);
                                    graphics.drawImage(game.images[43], laneState[lane][1] + effectOffsets[lane][3],
                                            laneState[lane][2] + effectOffsets[lane][8], 20);
                                    graphics.drawImage(game.images[46], laneState[lane][1] + effectOffsets[lane][4],
                                            laneState[lane][2] + effectOffsets[lane][9], 20);
                                } else {
                                    graphics.drawImage(game.images[44], laneState[lane][1] + effectOffsets[lane][10],
                                            laneState[lane][2] + effectOffsets[lane][14], 20);
                                    graphics.drawImage(game.images[46], laneState[lane][1] + effectOffsets[lane][11],
                                            laneState[lane][2] + effectOffsets[lane][15], 20);
                                    graphics.drawImage(game.images[45], laneState[lane][1] + effectOffsets[lane][12],
                                            laneState[lane][2] + effectOffsets[lane][16], 20);
                                    graphics.drawImage(game.images[43], laneState[lane][1] + effectOffsets[lane][13],
                                            laneState[lane][2] + effectOffsets[lane][17], 20);
                                }
                                // The type is phase - 1, so phases 1, 2 and 3 score 10, 8 and 5;
                                // the frame is counter - 7, which reaches 5 at counter 12, where
                                // playEffect frees the lane.
                                playEffect(graphics, laneState[lane][6] - 1, laneState[lane][2] - 10, laneState[lane][5] - 7, lane);
                                // Counter 11 is one render before the lane is freed, so the
                                // hit-sound pick at effectPhase 2 still sees this lane's phase.
                                if (laneState[lane][5] == 11)
                                    effectPhase = 1;
                                break;
                            case 3:
                            case 4:
                                if (spriteTable[lane][2] != -1) {
                                    graphics.drawImage(game.images[spriteTable[lane][2]],
                                            laneState[lane][1] + spriteTable[lane][5],
                                            laneState[lane][2] + spriteTable[lane][8], 33);
                                }
                                break;
                            case 5:
                            case 6:
                                graphics.drawImage(game.images[spriteTable[lane][3]],
                                        laneState[lane][1] + spriteTable[lane][6],
                                        laneState[lane][2] + spriteTable[lane][9], 33);
                                break;
                        }
                        break;
                    case 4:
                        switch (laneState[lane][5]) {
                            case 3:
                            case 4:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                // Anchor 3 centres image 47 at the lane's base x and 5 pixels
                                // below its row y.
                                graphics.drawImage(game.images[47], baseX[lane], 5 + positions[9 + (lane / 3)], 3);
                                // The frame is counter - 3, so at counter 8 it reaches 5 and
                                // playEffect adds 1 point and frees the lane; each listed frame
                                // before that resets effectPhase to 20.
                                playEffect(graphics, 3, laneState[lane][2] - 10, laneState[lane][5] - 3, lane);
                                effectPhase = 20;
                                break;
                        }
                        break;
                    case 5:
                        playEffect(graphics, 3, laneState[lane][2] - 10, laneState[lane][5] - 1, lane);
                        break;
                    case -1:
                        // drift; once past its lane the unit goes to phase 5
                        if ((game.state == 0) && (game.popupId == 0)) {
                            byte dx;
                            if (laneState[lane][3] == 1)
                                dx = timings[((game.stats[9] * 3) + 2)];
                            else
                                dx = (byte) -timings[((game.stats[9] * 3) + 2)];
                            // The speed is timings[lvl * 3 + 2]: 2, 7 or 8 pixels per frame for
                            // tiers 0, 1 and 2.
                            laneState[lane][1] = (short) (laneState[lane][1] + dx);
                        }
                        if (laneState[lane][3] == 1) {
                            // A right-mover stops once past baseX + sprite width; in lane 0 (baseX
                            // 54) with a 30-pixel sprite that is x >= 84, reached from -18 at
                            // speed 2 after 51 frames.
                            if (laneState[lane][1] >= baseX[lane] + game.images[spriteTable[lane][0]].getWidth()) {
                                laneState[lane][5] = 0;
                                laneState[lane][6] = 5;
                            }
                        } else if (laneState[lane][1] <= baseX[lane] - (game.images[spriteTable[lane][0]].getWidth() / 2)) {
                            laneState[lane][5] = 0;
                            laneState[lane][6] = 5;
                        }
                        break;
                }

                // per-lane spawn gate
                laneState[lane][7]++;
                // The window runs from entry lvl*3 + 1 to the reset value at entry lvl*3.
                if ((laneState[lane][7] >= timings[((game.stats[9] * 3) + 1)])
                        && (laneState[lane][7] <= timings[(game.stats[9] * 3)])) {
                    // A coin flip each frame inside the window; this lane's own row is occupied,
                    // so a spawn can only succeed in another row, and the timer is zeroed only
                    // when one does.
                    if (game.random(0, 1) == 1) {
                        if (spawnUnit() == 1)
                            laneState[lane][7] = 0;
                    }
                } else if (laneState[lane][7] > timings[(game.stats[9] * 3)]) {
                    // For tier 0 the timer wraps from 41 to 0 and has to climb back to 20 before
                    // the next try.
                    laneState[lane][7] = 0;
                }
            }
        }
        // A lane freed during this pass still counts, because anyUnit is set before the lane's
        // update runs.
        return (byte) (anyUnit ? 1 : 0);
    }

    /**
     * Draws the result sprite for an effect type and, from frame 5 on,
     * adds its score and frees the lane.
     *
     * @param graphics render target
     * @param type     effect type (0..3)
     * @param y        screen y
     * @param frame    animation sub-frame
     * @param index    lane index
     */
    private void playEffect(Graphics graphics, int type, int y, int frame, int index) {
        // Anchor 33 places the result sprite bottom-centred at mid-screen; adding game.frameToggle
        // shifts it vertically as that value changes from frame to frame.
        graphics.drawImage(game.images[type + 50], game.screenWidth / 2, y + game.frameToggle, 33);
        // Scoring happens once per unit because the lane is reset below, and drawUnits then skips
        // it on later frames.
        if (frame >= 5) {
            switch (type) {
                case 0:
                    score += 10;
                    break;
                case 1:
                    score += 8;
                    break;
                case 2:
                    score += 5;
                    break;
                case 3:
                    score++;
                    break;
            }
            hitCount++;
            for (byte slot = 0; slot < 8; slot++)
                laneState[index][slot] = -1;
            // Clears the row flag that drawUnits set for every frame the lane spent in phases 1 to
            // 5.
            rowBusy[index / 3] = 0;
        }
    }

    // image and sprite pool loader
    private void loadImages() {
        game.introImages = new Image[20];
        game.images = new Image[54];

        // index << 1 puts mini_7_0 and mini_7_1 into slots 0 and 2; slot 1 takes the
        // loadMirrorImage result from the same resource as slot 0, and slot 3 takes the timer
        // image.
        for (byte index = 0; index < 2; index++)
            game.introImages[index << 1] = GameCanvas.loadImage("miniGame_7/mini_7_" + index);

        // Slots 4 to 16 hold mini_7_2 to mini_7_14; slots 17 to 19 stay null.
        for (byte index = 0; index < 13; index++)
            game.introImages[index + 4] = GameCanvas.loadImage("miniGame_7/mini_7_" + (index + 2));

        game.introImages[3] = GameCanvas.loadImage("timer/timerImg_1");
        game.introImages[1] = game.loadMirrorImage("miniGame_7/mini_7_0");

        for (byte index = 0; index < 49; index++)
            game.images[index] = GameCanvas.loadImage("miniGame_7/miniObj_7_" + index);

        game.images[49] = GameCanvas.loadImage("timer/timerImg_2");

        // Slots 50 to 53 come from the miniGame_2 pool and are the result sprites that playEffect
        // draws as type + 50.
        for (byte index = 0; index < 4; index++)
            game.images[index + 50] = GameCanvas.loadImage("miniGame_2/miniObj_2_" + (index + 12));

        game.paletteLoader = null;
    }
}
