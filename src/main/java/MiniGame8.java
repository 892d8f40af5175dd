/*
 * Runs one timed mini-game screen frame by frame: render draws the board, counts down a frame
 * clock held in game.score, and advances a stage machine kept in byte fields. A round runs an
 * optional intro press animation (stage 0), two growing bars that lock near random targets (stages
 * 1 and 2), an optional tap countdown (stage 3), a row of cells (stage 4) and a result animation
 * (stage 5). setupRound rolls each round's targets and cells from the level's row of levelConfig.
 * The overlay step at the end of render scores a finished row into score and roundCount. The
 * fields lane, pressPhase, cursor, cells and effect are public, and render reads values such as
 * lane 1 or 2 and effect 6 or 7 that it never assigns itself.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One mini-game screen. All state lives in bytes and is advanced by one frame per call to render.
 * The difficulty level is game.stats[10], and it indexes the rows of levelConfig and the
 * entries of speeds.
 */
public final class MiniGame8 {
    GameCanvas game;
    /**
     * Step counter for the press animations, -1 when idle; each stage that uses it advances it by
     * one per frame only once it is not -1.
     */
    public byte pressPhase;

    /**
     * Values 0 to 5: 0 intro, 1 and 2 the two bars, 3 tap count, 4 cell row, 5 result; any other
     * value draws only the board and the overlays.
     */
    public byte stage; // game phase
    /**
     * Set to 1 when a bar locks or the clock runs out; a bar locks only while done is 0, and
     * setupRound does not clear it.
     */
    public byte done;
    /**
     * One row per level, so game.stats[10] must be 0..2. Columns: [0] split point between the
     * first and second bar target, [1] upper limit for the second bar target, [2] percent
     * threshold for the intro, [3] number of cells, [4] upper limit for the tap count.
     */
    private byte[][] levelConfig = {{40, 76, 30, 3, 1}, {50, 76, 50, 5, 2}, {60, 76, 80, 7, 3}};
    /**
     * Read by index in blocks: drawBoard uses 0-15 for the four pieces at rest and 16-31 for the
     * piece matching lane, and stage 5 uses 32-49, either one piece per pressPhase step or the
     * three pieces at 38-40 with their entries at 41-49.
     */
    public short[] coords = {47, 150, 111, 191, 22, 38, 25, 145, 58, 32, 33, 16, 0, 58,
        90, 123, 122, 97, 29, 118, 32, 35, 65, 107, 80, 38, 88, 76, 0, 80, 118, 206, 95, 93,
        82, 103, 104, 102, 36, 146, 192, 182, 177, 209, 31, 45, 68, 0, 31, 76};
    /**
     * Entries 0-2 are the per-frame bar growth for levels 0-2 (2, 2 and 4 pixels). Entries 3-5,
     * read as speeds[3 + level], are the x of the first cell, 88, 64 and 40, so with 24-pixel
     * spacing the rows of 3, 5 and 7 cells end at 136, 160 and 184.
     */
    private byte[] speeds = {2, 2, 4, 88, 64, 40};
    /**
     * [0] is 1 when the intro ran, [1] is the height where the first bar stops, [2] the combined
     * height where the second bar stops, and [3] the taps left in stage 3; -1 means unset.
     */
    public byte[] targets = new byte[4];
    /**
     * One row per cell, sized from levelConfig column 3: [0] is a face rolled by game.random(0, 3)
     * and drawn from images[31 + face]; [1] is -1 while open, 0 or more for an overlay from
     * images[35 + value], or -2 for a cell counted as wrong.
     */
    public byte[][] cells;
    /**
     * Cells handled so far: the effect 6 and 7 overlays draw at cell cursor - 1, and the row is
     * scored once cursor reaches cells.length.
     */
    public byte cursor;
    /**
     * [1] and [2] are the current heights in pixels of the first and second bar; [0] and [3] are
     * only reset.
     */
    public byte[] offsets = new byte[4];
    /**
     * 1 or 2 makes that bar grow each frame, and drawBoard draws piece lane - 1 from images[2]; 0
     * selects no piece, and 3 is set after scoring.
     */
    public byte lane;
    /**
     * Rounds finished, counted both on a scored row and on an idle timeout.
     */
    public byte roundCount;
    /**
     * [0] is the overlay code: -1 for none, 0-5 for a centered banner, 6-7 for a mark on a cell;
     * [1] counts its frames up to 4.
     */
    public byte[] effect = new byte[2];
    /**
     * Four pass marks, where 0 means passed; setupRound sets all four to -1, and the number of
     * non-zero entries picks the row's bonus.
     */
    public byte[] flags;
    /**
     * Points: the bonus of each scored row, plus one for each idle timeout.
     */
    public short score;
    public byte spare;
    /**
     * Idle frames, or -1 when stopped; render adds one per unpaused frame and shows overlay 5 at
     * 30, and every frame a bar is held back subtracts one.
     */
    public byte timer;
    /**
     * stats[10] must be set before cells is sized, because the cell count comes from that
     * level's row. game.score counts frames; render subtracts one per unpaused frame.
     */
    public MiniGame8(GameCanvas game) {
        this.game = game;
        // The level is taken from the game.dayTiers entry three past game.dayIndex.
        game.stats[10] = game.dayTiers[game.dayIndex + 3];
        cells = new byte[levelConfig[game.stats[10]][3]][2];
        flags = new byte[4];
        // -1 means no overlay is showing.
        effect[0] = -1;
        score = 0;
        // At one decrement per unpaused frame, this budget allows 600 frames before the clock runs
        // out.
        game.score = 600;
        loadImages();
        setupRound();
    }

    /**
     * Resets per-round state and rolls new targets from the current level's row. It is called from
     * the constructor, at frame 3 of the stage 5 animation and when the idle-timeout overlay ends.
     */
    private void setupRound() {
        for (byte i = 0; i < 4; i++) {
            targets[i] = -1;
            offsets[i] = 0;
        }
        for (byte i = 0; i < 4; i++) {
            flags[i] = -1;
        }
        // Marks every cell as unanswered.
        for (byte i = 0; i < cells.length; i++) {
            cells[i][0] = -1;
            cells[i][1] = -1;
        }
        // The press animation starts idle, and stage 0 stays at rest until pressPhase is set to 0.
        pressPhase = -1;
        this.stage = 0;
        cursor = 0;
        byte roll;
        // The intro runs when the roll is at most column 2; otherwise the round starts at the
        // first bar with targets[0] left at -1. At level 1, a roll of 50 still gets the intro and
        // 51 skips it.
        if ((roll = (byte) game.random(0, 99)) <= levelConfig[game.stats[10]][2]) {
            targets[0] = 1;
        } else {
            this.stage = 1;
        }
        byte target1;
        // The first target is rolled from 20 up to the split point - 1, and odd values are rounded
        // up to even, so at level 0 a roll of 39 becomes 40.
        if ((target1 = (byte) game.random(20, levelConfig[game.stats[10]][0] - 1)) < levelConfig[game.stats[10]][0]) {
            if (target1 % 2 != 0) {
                target1++;
            }
            targets[1] = target1;
        }
        byte target2;
        // The second target is rolled from the split point + 1 up to the limit - 1 and rounded up
        // to even; stage 1 rolls it again once the first bar locks.
        if ((target2 = (byte) game.random(levelConfig[game.stats[10]][0] + 1, levelConfig[game.stats[10]][1] - 1)) < levelConfig[game.stats[10]][1]) {
            if (target2 % 2 != 0) {
                target2++;
            }
            targets[2] = target2;
        }
        // Tap count for stage 3; a count of 0 marks the tap part as passed at once and sends the
        // locked second bar straight to stage 4.
        targets[3] = (byte) game.random(0, levelConfig[game.stats[10]][4]);
        if (targets[3] == 0) {
            flags[2] = 0;
        }
        for (byte cell = 0; cell < levelConfig[game.stats[10]][3]; cell++) {
            cells[cell][0] = (byte) game.random(0, 3);
        }
    }

    /**
     * Draws the four board pieces from images[1], except the one matching lane, which is drawn
     * afterwards from images[2]. It then draws the labels 1, 3 and 9 and resets the clip to the
     * full screen.
     */
    public final void drawBoard(Graphics graphics) {
        for (byte i = 0; i < 4; i++) {
            if (i + 1 != lane) {
                game.drawImageClipped(graphics, game.images[1], coords[i], coords[i + 4], coords[i + 8], 80, coords[i] - coords[i + 12], coords[i + 4]);
            }
        }
        for (byte i = 0; i < 4; i++) {
            if (i + 1 == lane) {
                game.drawImageClipped(graphics, game.images[2], coords[i + 16], coords[i + 20], coords[i + 24], 72, coords[i + 16] - coords[i + 28], coords[i + 20]);
            }
        }
        graphics.drawImage(game.images[49], 72, 73, 20);
        graphics.drawImage(game.images[49], 156, 73, 20);
        graphics.drawImage(game.images[49], 204, 202, 20);
        GameCanvas.drawNumber(graphics, game.images[50], 1, 78, 77, 6, 11);
        GameCanvas.drawNumber(graphics, game.images[50], 3, 162, 77, 6, 11);
        GameCanvas.drawNumber(graphics, game.images[50], 9, 210, 206, 6, 11);
        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
    }

    /**
     * Draws one frame and advances the game one step: board, clock and idle timer, stage logic and
     * drawing, then the overlay, which may score a row or start a round. A stage change made by
     * the logic switch is already seen by the drawing switch in the same frame, so the frame that
     * locks the first bar draws both bars.
     */
    public final void render(Graphics graphics) {
        drawBoard(graphics);
        // The clock and the idle timer advance only while game.state and game.popupId are 0.
        if (game.state == 0 && game.popupId == 0) {
            game.score--;
            if (timer != -1) {
                timer++;
                if (timer >= 30) {
                    timer = -1;
                    effect[0] = 5;
                }
            }
            // When the clock runs out, the screen is marked done and screen 35 is loaded; the
            // return skips all stage and overlay drawing for this frame.
            if (game.score <= 0) {
                game.sound.stop();
                done = 1;
                game.toggle = 0;
                game.busyFlag = 1;
                game.activityCode = 35;
                game.loadScreen(35);
                return;
            }
        }
        game.drawScoreBar(graphics, 8);
        switch (stage) {
            case 0:
                graphics.drawImage(game.images[4], 83, 130, 20);
                graphics.drawImage(game.images[5], 117, 130, 20);
                graphics.drawImage(game.images[6], 144, 155, 20);
                graphics.drawImage(game.images[9], 96, 163, 20);
                // While pressPhase is -1, the intro draws images 7 and 8 at rest, and this break
                // leaves the stage switch, so pressPhase is not advanced.
                if (pressPhase == -1) {
                    graphics.drawImage(game.images[7], 83, 124, 20);
                    graphics.drawImage(game.images[8], 117, 124, 20);
                    break;
                }
                // Steps 0, 2 and 3 move images 7 and 8 through three positions; step 1 does not
                // draw them.
                switch (pressPhase) {
                    case 0:
                        graphics.drawImage(game.images[7], 45, 97, 20);
                        graphics.drawImage(game.images[8], 78, 97, 20);
                        break;
                    case 2:
                        graphics.drawImage(game.images[7], 25, 150, 20);
                        graphics.drawImage(game.images[8], 58, 150, 20);
                        break;
                    case 3:
                        graphics.drawImage(game.images[7], 5, 203, 20);
                        graphics.drawImage(game.images[8], 38, 203, 20);
                        // At step 3 the intro hands over to the first bar, but the increment after
                        // this switch still runs, so stage 1 starts with pressPhase 0.
                        stage = 1;
                        pressPhase = -1;
                        timer = 0;
                        break;
                    default:
                        break;
                }
                pressPhase++;
                break;
            case 1:
            case 2:
            case 3:
                graphics.drawImage(game.images[4], 83, 130, 20);
                graphics.drawImage(game.images[5], 117, 130, 20);
                graphics.drawImage(game.images[6], 144, 155, 20);
                graphics.drawImage(game.images[7], 5, 203, 20);
                graphics.drawImage(game.images[8], 38, 203, 20);
                // Only the bar chosen by lane grows, by the level's speed each frame.
                switch (lane) {
                    case 1:
                        offsets[1] += speeds[game.stats[10]];
                        break;
                    case 2:
                        offsets[2] += speeds[game.stats[10]];
                        break;
                    default:
                        break;
                }
                // Bar logic: the active bar keeps growing while it is under its limits; otherwise
                // the last step is taken back and, while done is 0, the bar locks.
                switch (stage) {
                    case 1:
                        // Growth continues while the first bar is under 72 and at most one pixel
                        // past targets[1]. At level 0 with speed 2 and targets[1] 30, the bar
                        // reaches 32, which is past 31, so it is set back to 30 and locks.
                        if (offsets[stage] < 72) {
                            if (offsets[1] <= targets[1] + 1) {
                                break;
                            }
                        }
                        offsets[stage] -= speeds[game.stats[10]];
                        timer--;
                        // With game.screenId 11 the bar is held back but never locks, so the stage does
                        // not advance.
                        if (game.screenId != 11) {
                            if (done == 0) {
                                game.sound.stop();
                                effect[0] = 1;
                                done = 1;
                                // The second target is rerolled from 30 above where the first bar
                                // stopped up to the limit - 1 and rounded down to even; a bar
                                // stopped at 30 at level 0 gives a roll from 60 to 75.
                                targets[2] = (byte) game.random(offsets[stage] + 30, levelConfig[game.stats[10]][1] - 1);
                                if (targets[2] % 2 == 1) {
                                    targets[2]--;
                                }
                                stage = 2;
                                // lane 0 stops all growth until a bar is chosen again.
                                lane = 0;
                            }
                        }
                        break;
                    case 2:
                        // Same test on the combined height: growth continues while it is under 72
                        // and at most targets[2] + 3. With offsets[1] at 30, targets[2] at 60 and
                        // speed 2, the total reaches 64, which is past 63, so offsets[2] drops
                        // back to 32.
                        if (offsets[1] + offsets[2] < 72) {
                            if (offsets[1] + offsets[2] + 2 <= targets[2] + 5) {
                                break;
                            }
                        }
                        offsets[2] -= speeds[game.stats[10]];
                        timer--;
                        if (game.screenId != 11) {
                            if (done == 0) {
                                game.sound.stop();
                                effect[0] = 1;
                                done = 1;
                                // With no taps left, the round goes straight to the cell row.
                                if (targets[3] == 0) {
                                    stage = 4;
                                } else {
                                    stage = 3;
                                }
                                lane = 0;
                            }
                            // Keeps offsets[2] non-zero so the top of the second bar is still
                            // drawn after it locks.
                            if (offsets[2] == 0) {
                                offsets[2] = 1;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Drawing for the bar stages: stage 1 draws only the first bar and stage 2 draws
                // both, each with the target marker of the bar still moving.
                switch (stage) {
                    case 1:
                    case 2:
                        for (byte i = 0; i < stage; i++) {
                            switch (i) {
                                case 0:
                                    // The clip shows only the offsets[1] pixels above y 219. This makes
                                    // the tiled strip look like a bar of that height.
                                    graphics.setClip(91, 219 - offsets[1], 53, offsets[1]);
                                    for (byte k = 0; k < 66; k++) {
                                        graphics.drawImage(game.images[15], 90, k + 150, 20);
                                    }
                                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                                    if (offsets[1] != 0) {
                                        graphics.drawImage(game.images[14], 91, 216, 20);
                                        graphics.drawImage(game.images[12], 91, 210 - offsets[1], 20);
                                        graphics.drawImage(game.images[13], 116, 210 - offsets[1], 20);
                                        // While the first bar is selected, two filled columns run
                                        // from y 112 down to y 214 - offsets[1].
                                        if (lane == 1) {
                                            graphics.drawImage(game.images[16], 118, 97, 20);
                                            GameCanvas.fillRect(graphics, 118, 112, 4, 102 - offsets[1], 167, 91, 19);
                                            GameCanvas.fillRect(graphics, 122, 112, 2, 102 - offsets[1], 114, 64, 3);
                                        }
                                    }
                                    if (stage == 1) {
                                        // The marker's y is 225 minus the target, so a larger
                                        // target sits higher.
                                        graphics.drawImage(game.images[10], 90, 225 - targets[1], 20);
                                        graphics.drawImage(game.images[11], 117, 225 - targets[1], 20);
                                    }
                                    break;
                                case 1:
                                    // The clip height is twice offsets[2], starting above the first bar,
                                    // so the second strip overlaps down onto it.
                                    graphics.setClip(91, 219 - offsets[1] - offsets[2], 53, offsets[2] << 1);
                                    for (byte k = 0; k < 66; k++) {
                                        graphics.drawImage(game.images[20], 90, k + 150, 20);
                                    }
                                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                                    if (offsets[2] != 0) {
                                        // Two columns run from y 94 down to 216 minus the combined
                                        // height.
                                        GameCanvas.fillRect(graphics, 115, 94, 4, 122 - offsets[1] - offsets[2], 255, 255, 255);
                                        GameCanvas.fillRect(graphics, 119, 94, 1, 122 - offsets[1] - offsets[2], 192, 216, 248);
                                        graphics.drawImage(game.images[17], 91, 210 - offsets[1] - offsets[2], 20);
                                        graphics.drawImage(game.images[18], 116, 210 - offsets[1] - offsets[2], 20);
                                        // The bottom piece goes at the last clipped row of the
                                        // strip, but no lower than y 216; with offsets 30 and 32
                                        // that row is 219 - 62 + 63 = 220, so the piece is drawn
                                        // at 216.
                                        if (219 - offsets[1] - offsets[2] + ((offsets[2] << 1) - 1) >= 216) {
                                            graphics.drawImage(game.images[19], 91, 216, 20);
                                        } else {
                                            graphics.drawImage(game.images[19], 91, 219 - offsets[1] - offsets[2] + ((offsets[2] << 1) - 1), 20);
                                        }
                                        graphics.drawImage(game.images[21], 112, 84, 20);
                                    }
                                    if (stage == 2) {
                                        graphics.drawImage(game.images[10], 90, 225 - targets[2], 20);
                                        graphics.drawImage(game.images[11], 117, 225 - targets[2], 20);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // In stage 3 the second strip is shown from the combined top down a fixed
                        // 100 pixels.
                        graphics.setClip(91, 219 - offsets[1] - offsets[2], 53, 100);
                        for (byte k = 0; k < 66; k++) {
                            graphics.drawImage(game.images[20], 90, k + 150, 20);
                        }
                        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                        graphics.drawImage(game.images[19], 91, 215, 20);
                        graphics.drawImage(game.images[17], 91, 210 - offsets[1] - offsets[2], 20);
                        graphics.drawImage(game.images[18], 116, 210 - offsets[1] - offsets[2], 20);
                        graphics.drawImage(game.images[24], 189, 46, 20);
                        // Shows how many taps remain.
                        GameCanvas.drawNumber(graphics, game.images[27], targets[3], 204, 85, 12, 14);
                        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                        // Each tap runs two frames: frame 1 draws images[26], frame 2 draws
                        // images[25] and uses one tap. When the count reaches 0, the row stage
                        // starts with overlay 0 and the tap part marked passed.
                        if (pressPhase != -1) {
                            pressPhase++;
                            switch (pressPhase) {
                                case 1:
                                    graphics.drawImage(game.images[26], 115, 108, 20);
                                    break;
                                case 2:
                                    graphics.drawImage(game.images[25], 114, 120, 20);
                                    targets[3]--;
                                    pressPhase = -1;
                                    lane = 0;
                                    if (targets[3] <= 0) {
                                        stage = 4;
                                        effect[0] = 0;
                                        flags[2] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
            case 5:
                // In stage 4, a running pressPhase counts up to 5, then stops and restarts the
                // idle timer; the cell panel stays hidden until it stops.
                if (stage == 4 && pressPhase != -1) {
                    pressPhase++;
                    switch (pressPhase) {
                        case 5:
                            pressPhase = -1;
                            timer = 0;
                            break;
                        default:
                            break;
                    }
                }
                graphics.drawImage(game.images[4], 83, 130, 20);
                graphics.drawImage(game.images[5], 117, 130, 20);
                graphics.drawImage(game.images[6], 144, 155, 20);
                graphics.drawImage(game.images[9], 96, 163, 20);
                graphics.drawImage(game.images[7], 5, 203, 20);
                graphics.drawImage(game.images[8], 38, 203, 20);
                switch (stage) {
                    case 4:
                        if (pressPhase == -1) {
                            // Border and background of the cell panel, with corner pieces from
                            // images[30].
                            GameCanvas.fillRect(graphics, 35, 96, 173, 1, 0, 0, 0);
                            GameCanvas.fillRect(graphics, 35, 135, 173, 1, 0, 0, 0);
                            GameCanvas.fillRect(graphics, 32, 99, 1, 34, 0, 0, 0);
                            GameCanvas.fillRect(graphics, 210, 99, 1, 34, 0, 0, 0);
                            GameCanvas.fillRect(graphics, 33, 97, 177, 38, 96, 84, 191);
                            GameCanvas.fillRect(graphics, 34, 98, 175, 36, 53, 51, 148);
                            GameCanvas.fillRect(graphics, 35, 99, 173, 34, 0, 0, 0);
                            game.drawImageClipped(graphics, game.images[30], 32, 96, 3, 3, 32, 96);
                            game.drawImageClipped(graphics, game.images[30], 32, 133, 3, 3, 26, 133);
                            game.drawImageClipped(graphics, game.images[30], 208, 96, 3, 3, 205, 96);
                            game.drawImageClipped(graphics, game.images[30], 208, 133, 3, 3, 199, 133);
                            // Cells sit 24 pixels apart from the level's start x; at level 1, cell
                            // 2 is at 64 + 48 = 112.
                            byte base = speeds[3 + game.stats[10]];
                            for (byte slot = 0; slot < levelConfig[game.stats[10]][3]; slot++) {
                                graphics.drawImage(game.images[31 + cells[slot][0]], base + slot * 24, 106, 20);
                                // An answered cell gets the overlay for its value, and a cell
                                // marked -2 gets images[43].
                                if (cells[slot][1] > -1) {
                                    graphics.drawImage(game.images[35 + cells[slot][1]], base + slot * 24, 106, 20);
                                } else if (cells[slot][1] == -2) {
                                    graphics.drawImage(game.images[43], base + slot * 24, 106, 20);
                                }
                            }
                        }
                        break;
                    case 5:
                        // Entering stage 5 sets pressPhase to 0, so frame 1 plays sound 222 unless
                        // game.screenId is 11, frame 2 only draws, and frame 3 starts the next
                        // round.
                        if (pressPhase != -1) {
                            pressPhase++;
                            // A row with no wrong cells draws one piece that moves with
                            // pressPhase; otherwise the same three pieces are drawn each frame.
                            if (flags[3] == 0) {
                                game.drawImageClipped(graphics, game.images[3], coords[31 + pressPhase], coords[34 + pressPhase], coords[43 + pressPhase], 47, coords[31 + pressPhase] - coords[46 + pressPhase], coords[34 + pressPhase]);
                            } else {
                                for (byte k = 0; k < 3; k++) {
                                    game.drawImageClipped(graphics, game.images[3], coords[k + 38], coords[k + 41], coords[k + 44], 47, coords[k + 38] - coords[k + 47], coords[k + 41]);
                                }
                            }
                            switch (pressPhase) {
                                case 1:
                                    if (game.screenId != 11) {
                                        game.sound.play(222, false);
                                    }
                                    break;
                                case 3:
                                    lane = 0;
                                    setupRound();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Overlays run after the stage logic, and each lasts 4 frames counted in effect[1].
        if (effect[0] != -1) {
            // Codes 0-3 draw images[44 + code], 4 reuses images[44] and 5 draws images[48],
            // centered at x 120 with the top 20 pixels above mid-screen, shifted by
            // game.frameToggle.
            if (effect[0] >= 0 && effect[0] <= 5) {
                switch (effect[0]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        graphics.drawImage(game.images[44 + effect[0]], 120, game.screenHeight / 2 - 20 + game.frameToggle, 17);
                        break;
                    case 4:
                        graphics.drawImage(game.images[44], 120, game.screenHeight / 2 - 20 + game.frameToggle, 17);
                        break;
                    case 5:
                        graphics.drawImage(game.images[48], 120, game.screenHeight / 2 - 20 + game.frameToggle, 17);
                        break;
                    default:
                        break;
                }
                effect[1]++;
                if (effect[1] >= 4) {
                    effect[1] = 0;
                    timer = 0;
                    // Code 5 comes from the idle timer; when it ends, one point is added and a new
                    // round starts.
                    if (effect[0] == 5) {
                        score++;
                        roundCount++;
                        lane = 0;
                        setupRound();
                    }
                    effect[0] = -1;
                    return;
                }
            } else if (effect[0] >= 6 && effect[0] <= 7) {
                // Codes 6 and 7 mark the last handled cell at cursor - 1: code 6 draws four pieces
                // around it only on frames where game.frameToggle is 0, and code 7 draws
                // images[43] over it.
                byte base = speeds[3 + game.stats[10]];
                switch (effect[0]) {
                    case 6:
                        if (game.frameToggle == 0) {
                            graphics.drawImage(game.images[39], base + (cursor - 1) * 24 - 4, 103, 20);
                            graphics.drawImage(game.images[40], base + (cursor - 1) * 24 + 12, 100, 20);
                            graphics.drawImage(game.images[41], base + (cursor - 1) * 24 - 2, 120, 20);
                            graphics.drawImage(game.images[42], base + (cursor - 1) * 24 + 17, 121, 20);
                        }
                        break;
                    case 7:
                        graphics.drawImage(game.images[43], base + (cursor - 1) * 24, 106, 20);
                        break;
                    default:
                        break;
                }
                effect[1]++;
                // These frames also count the idle timer down.
                timer--;
                if (effect[1] >= 4) {
                    effect[0] = -1;
                    effect[1] = 0;
                    // After the last cell's overlay, the round is scored. With game.screenId 11, game.level 45
                    // and game.drawMode 100, the round stays open once cursor reaches 3.
                    if (cursor >= cells.length) {
                        if (game.screenId == 11 && game.level == 45 && game.drawMode == 100 && cursor >= 3) {
                            return;
                        }
                        this.stage = 5;
                        // Stopping the timer and setting pressPhase to 0 starts the stage 5
                        // animation on the next frame.
                        timer = -1;
                        pressPhase = 0;
                        // Any cell marked -2 fails the cell part in flags[3].
                        byte wrongCells = 0;
                        for (byte k = 0; k < cells.length; k++) {
                            if (cells[k][1] == -2) {
                                wrongCells++;
                            }
                        }
                        if (wrongCells == 0) {
                            flags[3] = 0;
                        } else {
                            flags[3] = 1;
                        }
                        // The number of non-zero flags picks the overlay and bonus: 0 gives 10, 1
                        // gives 8, 2 gives 6, 3 gives 5 and 4 gives 1. With flags 0, 0, 0, 1, one
                        // part failed, so overlay 4 shows and 8 points are added.
                        byte failedParts = 0;
                        int bonus = 0;
                        for (byte s = 0; s < 4; s++) {
                            if (flags[s] != 0) {
                                failedParts++;
                            }
                        }
                        switch (failedParts) {
                            case 0:
                                effect[0] = 2;
                                bonus = 10;
                                break;
                            case 1:
                                effect[0] = 4;
                                bonus = 8;
                                break;
                            case 2:
                                effect[0] = 1;
                                bonus = 6;
                                break;
                            case 3:
                                effect[0] = 3;
                                bonus = 5;
                                break;
                            case 4:
                                effect[0] = 3;
                                bonus = 1;
                                break;
                            default:
                                break;
                        }
                        score += bonus;
                        roundCount++;
                        // Special case for game.screenId 11, game.level 45 and game.drawMode 1: overlay 2 is forced,
                        // game.drawMode is consumed so this fires once, and a looping sound starts.
                        if (game.screenId == 11 && game.level == 45 && game.drawMode == 1) {
                            effect[0] = 2;
                            game.drawMode = 0;
                            game.sound.play(213, true);
                        }
                        // lane 3 makes drawBoard draw the third piece from images[2].
                        lane = 3;
                    }
                }
            }
        }
    }

    /**
     * Fills game.introImages and game.images at the fixed indices that render and drawBoard read. Slots
     * 29 and 50 and up are not all used the same way, so index changes must be matched there.
     */
    private void loadImages() {
        game.introImages = new Image[8];
        // Intro slots 0-2 and 4-6 come from mini_8_0 to mini_8_5; slot 3 is a mirrored copy of
        // mini_8_2 and slot 7 a timer image.
        for (byte i = 0; i < 3; i++) {
            game.introImages[i] = GameCanvas.loadImage(new StringBuffer().append("miniGame_8/mini_8_").append(i).toString());
            game.introImages[i + 4] = GameCanvas.loadImage(new StringBuffer().append("miniGame_8/mini_8_").append(i + 3).toString());
        }
        game.introImages[7] = GameCanvas.loadImage("timer/timerImg_1");
        game.introImages[3] = game.loadMirrorImage("miniGame_8/mini_8_2");
        game.images = new Image[51];
        game.images[0] = GameCanvas.loadImage("timer/timerImg_2");
        // Each pass fills one slot in two ranges: slots 1-4 from miniObj_8_0 to 3 and slots 14-17
        // from miniObj_8_9 to 12.
        for (byte i = 0; i < 4; i++) {
            game.images[i + 1] = GameCanvas.loadImage(new StringBuffer().append("miniGame_8/miniObj_8_").append(i).toString());
            game.images[i + 14] = GameCanvas.loadImage(new StringBuffer().append("miniGame_8/miniObj_8_").append(i + 9).toString());
        }
        // Slots 6-7 come from miniObj_8_4 and 5, and slots 9-10 from miniObj_8_6 and 7.
        for (byte i = 0; i < 2; i++) {
            game.images[i + 6] = GameCanvas.loadImage(new StringBuffer().append("miniGame_8/miniObj_8_").append(i + 4).toString());
            game.images[i + 9] = GameCanvas.loadImage(new StringBuffer().append("miniGame_8/miniObj_8_").append(i + 6).toString());
        }
        game.images[12] = GameCanvas.loadImage("miniGame_8/miniObj_8_8");
        game.images[14] = GameCanvas.loadImage("miniGame_8/miniObj_8_9");
        game.images[15] = GameCanvas.loadImage("miniGame_8/miniObj_8_10");
        game.images[16] = GameCanvas.loadImage("miniGame_8/miniObj_8_11");
        game.images[17] = GameCanvas.loadImage("miniGame_8/miniObj_8_12");
        game.images[19] = GameCanvas.loadImage("miniGame_8/miniObj_8_13");
        game.images[20] = GameCanvas.loadImage("miniGame_8/miniObj_8_14");
        game.images[21] = GameCanvas.loadImage("miniGame_8/miniObj_8_15");
        game.images[22] = GameCanvas.loadImage("miniGame_8/miniObj_8_16");
        game.images[24] = GameCanvas.loadImage("miniGame_8/miniObj_8_38");
        game.images[25] = GameCanvas.loadImage("miniGame_8/miniObj_8_39");
        game.images[26] = GameCanvas.loadImage("miniGame_8/miniObj_8_40");
        game.images[27] = GameCanvas.loadImage("fontImg/numFont_3");
        game.images[28] = GameCanvas.loadImage("miniGame_2/miniObj_2_16");
        game.images[30] = GameCanvas.loadImage("miniGame_8/miniObj_8_23");
        game.images[31] = GameCanvas.loadImage("miniGame_8/miniObj_8_24");
        game.images[32] = GameCanvas.loadImage("miniGame_8/miniObj_8_25");
        game.images[34] = GameCanvas.loadImage("miniGame_8/miniObj_8_26");
        game.images[35] = GameCanvas.loadImage("miniGame_8/miniObj_8_27");
        game.images[36] = GameCanvas.loadImage("miniGame_8/miniObj_8_28");
        game.images[37] = GameCanvas.loadImage("miniGame_8/miniObj_8_29");
        game.images[38] = GameCanvas.loadImage("miniGame_8/miniObj_8_30");
        game.images[39] = GameCanvas.loadImage("miniGame_8/miniObj_8_31");
        game.images[40] = GameCanvas.loadImage("miniGame_8/miniObj_8_32");
        game.images[41] = GameCanvas.loadImage("miniGame_8/miniObj_8_33");
        game.images[42] = GameCanvas.loadImage("miniGame_8/miniObj_8_34");
        game.images[43] = GameCanvas.loadImage("miniGame_8/miniObj_8_35");
        game.images[44] = GameCanvas.loadImage("miniGame_2/miniObj_2_13");
        game.images[45] = GameCanvas.loadImage("miniGame_2/miniObj_2_14");
        game.images[46] = GameCanvas.loadImage("fontImg/perfect");
        game.images[47] = GameCanvas.loadImage("fontImg/fail");
        game.images[48] = GameCanvas.loadImage("miniGame_2/miniObj_2_15");
        game.images[49] = GameCanvas.loadImage("miniGame_2/miniObj_2_17");
        game.images[50] = GameCanvas.loadImage("fontImg/numFont_6");
        // Each mirrored copy pairs with the slot loaded from the same source, and render draws the
        // pair side by side, such as images[4] at x 83 beside images[5] at x 117. Slot 33 holds
        // the mirror of the image in slot 34, so cell faces 2 and 3 form a mirrored pair.
        game.images[5] = game.loadMirrorImage("miniGame_8/miniObj_8_3");
        game.images[8] = game.loadMirrorImage("miniGame_8/miniObj_8_5");
        game.images[11] = game.loadMirrorImage("miniGame_8/miniObj_8_7");
        game.images[13] = game.loadMirrorImage("miniGame_8/miniObj_8_8");
        game.images[18] = game.loadMirrorImage("miniGame_8/miniObj_8_12");
        game.images[23] = game.loadMirrorImage("miniGame_8/miniObj_8_16");
        game.images[33] = game.loadMirrorImage("miniGame_8/miniObj_8_26");
    }
}
