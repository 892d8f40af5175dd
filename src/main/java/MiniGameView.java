/*
 * Runs a three-lane mini game in which guests appear in random free lanes, wait through timed
 * stages and are cleared on timeout or when a round ends. The constructor sets the tier in
 * game.stats[5], loads images into the game object, clears all state and places the first guest.
 * After that, the draw methods both render and advance state on each call: drawSlots counts the
 * stage and spawn timers, drawBoard steps the item animations held in flags and may set the lane
 * marker, and drawRoundEnd clears the selected lane once its display counter reaches 4. The slots,
 * slotStatus and flags arrays are the shared state, with -1 meaning free or idle throughout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniGameView {
    GameCanvas game;
    /**
     * Rows are tiers 0 to 2, picked by game.stats[5]. Column 1 caps the random guest type, and
     * columns 2 and 7 are percent thresholds for the two flags. Columns 3 to 6 and 8 to 11 are
     * rising band edges for the two levels, and columns 12 and 13 split the order roll.
     */
    private byte[][] tierData = {{60, 2, 50, 0, 0, 30, 65, 80, 0, 0, 40, 100, 20, 100}, {72, 3, 70, 0, 30, 60, 90, 90, 0, 30, 60, 80, 30, 90}, {84, 5, 80, 30, 60, 75, 90, 95, 40, 70, 80, 90, 10, 60}};
    /**
     * Entries 0 to 2 are the x position of each lane's guest, and entries 3 to 5 are the x of the
     * same lane's timer graphic, read as laneX[slot + 3].
     */
    private short[] laneX = {107, 160, 213, 74, 119, 164};
    /**
     * One row per guest type. Column n, for n from 0 to 9, is the x offset of
     * game.guests[type][n], and column n + 10 is its y offset upward from the lane baseline.
     * Column 20 is the value of game.score mod 9 at which the stage 0 blink pose shows.
     */
    private byte[][] spriteOffsets = {{0, 1, -2, -2, -5, -5, -2, -1, 0, 0, 29, 0, 38, 39, 30, 30, 30, 36, 0, 0, 5, 4, 4, 6, 7}, {0, 1, -5, -5, -8, -8, -6, -5, -14, 10, 25, 0, 38, 39, 31, 33, 29, 37, 17, 11, 4, 4, 4, 6, 7}, {1, 0, -4, -4, -7, -7, -4, -2, 0, 0, 21, 0, 30, 30, 25, 24, 23, 28, 0, 0, 8, 4, 4, 6, 7}, {-2, 0, -6, -5, -7, -8, -6, -4, 0, 0, 24, 0, 33, 34, 27, 27, 27, 32, 0, 0, 0, 4, 4, 6, 7}, {5, 0, -2, -2, -4, -4, -2, 0, 5, 0, 32, 0, 40, 41, 35, 36, 34, 40, 8, 0, 3, 4, 4, 6, 7}, {-1, 0, -6, -6, -4, -3, -3, -4, 0, 0, 22, 0, 39, 40, 23, 23, 23, 39, 0, 0, 7, 4, 4, 6, 7}};
    /**
     * One row per guest type: columns 0 to 2 are stage limits and column 3 is the spawn interval,
     * each in units of ten ticks, so row 0 gives limits of 120, 160 and 210 ticks and a 50-tick
     * interval.
     */
    public byte[][] stageTimes = {{12, 16, 21, 5}, {10, 14, 17, 3}, {10, 16, 20, 4}, {9, 15, 19, 3}, {8, 15, 20, 2}, {8, 14, 19, 1}};
    private byte[] itemOffsets = {41, 51, 63, 78, 46, 42, 46, 46};
    /**
     * Entry 0 selects what drawPhase shows (0 the resting pair of icons, 1 and 2 four-call
     * animations), and entry 1 counts calls of the running animation.
     */
    public byte[] phase = new byte[2];
    /**
     * Entry 0 counts spawn-timer ticks and entry 1 holds the limit, set from stageTimes by each
     * assignSlot placement; both are bytes, and the largest limit stageTimes can produce is 50.
     */
    private byte[] frameTimer = new byte[2];
    /**
     * Entries 0 to 11 are item animation steps with -1 for idle; entry 12 selects the round-end
     * picture, and entry 13 counts frames of the round-end or timeout display.
     */
    public byte[] flags = new byte[14];
    /**
     * Three lanes of nine values: 0 the guest type (-1 for a free lane), 1 the stage 2 limit
     * copied from stageTimes, 2 the tick counter, 3 the stage, 4 and 5 the first flag and level, 6
     * and 7 the second flag and level, and 8 the order value.
     */
    public short[][] slots = new short[3][9];
    public byte[] entered = new byte[4];
    /**
     * Per lane, entry 0 picks how drawBoard draws the panel and entry 2 is how many cells it
     * fills. Entry 4 set to 1 shows the marker in drawSlots. Every entry is -1 for an empty lane.
     */
    public byte[][] slotStatus = new byte[3][5];
    /**
     * Indexed by roundIndex; a timeout takes 20 off the current entry.
     */
    public byte[] scores = new byte[30];
    /**
     * Advanced by one whenever a lane is cleared, either by timeout or by drawRoundEnd; resetSlots
     * leaves it unchanged.
     */
    public byte roundIndex;
    public byte[] locks = new byte[4];

    public MiniGameView(GameCanvas game) {
        this.game = game;
        // The mini game's tier is read from game.dayTiers three entries past game.dayIndex and
        // must be 0 to 2, the row count of tierData.
        game.stats[5] = game.dayTiers[game.dayIndex + 3];
        this.loadImages();
        // Must run before assignSlot: a new slots array holds zeros, and because assignSlot treats
        // only -1 as free, it would count all three lanes as taken and place nobody.
        this.resetSlots();
        this.assignSlot();
        // drawSlots advances its tick counters and the spawn timer only while game.score is above
        // 0.
        game.score = 600;
    }

    /**
     * Puts every lane, item step and status back to -1 and every score and entered count to 0;
     * roundIndex, phase, frameTimer and locks keep their values.
     */
    public final void resetSlots() {
        int i;
        for(i = 0; i < slots.length; ++i) {
            for(int j = 0; j < slots[i].length; ++j) {
                slots[i][j] = -1;
            }
        }

        for(i = 0; i < scores.length; ++i) {
            scores[i] = 0;
        }

        // This also sets flags[13] to -1. The first timeout or round end after a reset therefore
        // needs five increments to reach 4, while later ones start from 0 and need four.
        for(i = 0; i < flags.length; ++i) {
            flags[i] = -1;
        }

        for(i = 0; i < entered.length; ++i) {
            entered[i] = 0;
        }

        for(i = 0; i < slotStatus.length; ++i) {
            for(int j = 0; j < slotStatus[i].length; ++j) {
                slotStatus[i][j] = -1;
            }
        }

    }

    /**
     * Places one new guest in a random free lane, filling its nine slots values and the first
     * three slotStatus entries from random rolls against the current tier's row of tierData. The
     * constructor calls it once, and drawSlots calls it again whenever the spawn timer runs out.
     */
    public final void assignSlot() {
        byte occupied = 0;

        for(int i = 0; i < 3; ++i) {
            if (slots[i][0] != -1) {
                ++occupied;
            }
        }

        // Returning when all three lanes are taken also keeps the retry loop below from running
        // forever.
        if (occupied >= 3) {
            return;
        }

        // keep picking random slots until a free one is found
        int placed = 0;
        while (placed == 0) {
            // An occupied pick is simply retried, so with one free lane the loop may take several
            // rolls.
            byte slot = (byte)game.random(0, 2);
            if (slots[slot][0] == -1) {
                // Guest type runs from 0 to tierData column 1, so tier 0 allows types 0 to 2 and
                // tier 2 allows 0 to 5; game.guests and spriteOffsets have six rows to match.
                slots[slot][0] = (byte)game.random(0, tierData[game.stats[5]][1]);
                // Slot 1 takes the stage 2 limit of this guest type, for example 21 for type 0.
                slots[slot][1] = stageTimes[slots[slot][0]][2];
                slots[slot][2] = 0;
                slots[slot][3] = 0;
                // The spawn interval is overwritten on every placement, so the wait before the
                // next guest follows the type just placed: type 0 gives 5 * 10 = 50 ticks and type
                // 5 gives 10.
                frameTimer[1] = (byte)(stageTimes[slots[slot][0]][3] * 10);
                byte firstFlagRoll = (byte)game.random(1, 100);
                slots[slot][4] = 0;
                // Column 2 acts as a percent chance: in tier 0 it is 50, so rolls of 1 to 50 set
                // the flag.
                if (tierData[game.stats[5]][2] >= firstFlagRoll) {
                    slots[slot][4] = 1;
                }

                byte firstLevelRoll = (byte)game.random(1, 100);
                slots[slot][5] = 0;
                // The level depends on which band between columns 3 and 6 holds the roll. In tier
                // 0 those columns are 0, 0, 30 and 65, so levels 4 and 3 have empty bands, rolls
                // of 1 to 29 give level 2, rolls of 30 to 64 give level 1, and 65 or more leave 0.
                if (firstLevelRoll >= 1 && tierData[game.stats[5]][3] > firstLevelRoll) {
                    slots[slot][5] = 4;
                } else if (tierData[game.stats[5]][3] <= firstLevelRoll && tierData[game.stats[5]][4] > firstLevelRoll) {
                    slots[slot][5] = 3;
                } else if (tierData[game.stats[5]][4] <= firstLevelRoll && tierData[game.stats[5]][5] > firstLevelRoll) {
                    slots[slot][5] = 2;
                } else if (tierData[game.stats[5]][5] <= firstLevelRoll && tierData[game.stats[5]][6] > firstLevelRoll) {
                    slots[slot][5] = 1;
                }

                byte secondFlagRoll = (byte)game.random(1, 100);
                slots[slot][6] = 0;
                // The same percent test with column 7: tier 0 sets the second flag on rolls up to
                // 80, and tier 2 on rolls up to 95.
                if (tierData[game.stats[5]][7] >= secondFlagRoll) {
                    slots[slot][6] = 1;
                }

                byte secondLevelRoll = (byte)game.random(1, 100);
                slots[slot][7] = 0;
                // The bands come from columns 8 to 11. Tier 1 has 0, 30, 60 and 80, so rolls of 1
                // to 29 give level 3, 30 to 59 level 2, 60 to 79 level 1, and 80 or more 0.
                if (secondLevelRoll >= 1 && tierData[game.stats[5]][8] > secondLevelRoll) {
                    slots[slot][7] = 4;
                } else if (tierData[game.stats[5]][8] <= secondLevelRoll && tierData[game.stats[5]][9] > secondLevelRoll) {
                    slots[slot][7] = 3;
                } else if (tierData[game.stats[5]][9] <= secondLevelRoll && tierData[game.stats[5]][10] > secondLevelRoll) {
                    slots[slot][7] = 2;
                } else if (tierData[game.stats[5]][10] <= secondLevelRoll && tierData[game.stats[5]][11] > secondLevelRoll) {
                    slots[slot][7] = 1;
                }

                byte orderRoll;
                // The three branches cover every roll, since each tier's column 12 is below its
                // column 13. In tier 0 (20 and 100), rolls below 20 give no order, 20 to 99 a
                // random order and 100 the order 7. Tier 2 (10 and 60) gives 7 for any roll of 60
                // or more.
                if ((orderRoll = (byte)game.random(1, 100)) >= 1 && tierData[game.stats[5]][12] > orderRoll) {
                    slots[slot][8] = -1;
                    slotStatus[slot][2] = slotStatus[slot][1] = slotStatus[slot][0] = -1;
                } else if (orderRoll >= tierData[game.stats[5]][12] && tierData[game.stats[5]][13] > orderRoll) {
                    // A lane with an order sets slotStatus entry 0 to 2, which makes drawBoard
                    // draw the cell panel for it, and entry 2 to the order, which is the number of
                    // cells filled there.
                    flags[10] = 2;
                    slotStatus[slot][1] = 0;
                    slotStatus[slot][0] = 2;
                    slots[slot][8] = (byte)game.random(1, 6);
                    slotStatus[slot][2] = (byte)slots[slot][8];
                } else if (orderRoll >= tierData[game.stats[5]][13]) {
                    flags[10] = 2;
                    slotStatus[slot][0] = 2;
                    slotStatus[slot][1] = 0;
                    // A value of 7 fills seven of the panel's eight cells.
                    slots[slot][8] = 7;
                    slotStatus[slot][2] = (byte)slots[slot][8];
                }

                placed = 1;
            }
        }

    }

    /**
     * Draws each occupied lane's guest, its timer graphic and, for the selected lane, its numbers,
     * then advances that lane's tick counter and stage and handles timeout. Afterwards it draws
     * the three lane buttons and runs the spawn timer. Drawing and state changes are mixed, so
     * each call counts as one tick.
     */
    public final void drawSlots(Graphics graphics) {
        for(int slot = 0; slot < 3; ++slot) {
            if (slots[slot][0] != -1) {
                byte lift = 0;
                // Lift follows game.frameToggle only for guests past the first waiting stage.
                if (slots[slot][3] != 0) {
                    // Lift moves the extra images of types 1 and 4 by game.frameToggle, keeping
                    // them in step with the body parts that stages 1 to 3 shift by the same
                    // amount.
                    lift = (byte)game.frameToggle;
                }

                // Only types 1 and 4 draw extra images at indices 8 and 9, and loadImages fills
                // those indices only in rows 1 and 4 of game.guests; other types draw none.
                switch (slots[slot][0]) {
                    case 1:
                        graphics.drawImage(game.guests[slots[slot][0]][8], (laneX[slot] + spriteOffsets[slots[slot][0]][8]) - 2, (69 - spriteOffsets[slots[slot][0]][18]) + 15 - lift, 36);
                        graphics.drawImage(game.guests[slots[slot][0]][9], (laneX[slot] + spriteOffsets[slots[slot][0]][9]) - 3, (69 - spriteOffsets[slots[slot][0]][19]) + 15 - lift, 36);
                        break;
                    case 4:
                        graphics.drawImage(game.guests[slots[slot][0]][8], (laneX[slot] + spriteOffsets[slots[slot][0]][8]) - 21, (69 - spriteOffsets[slots[slot][0]][18]) + 6 - lift, 36);
                }

                // Each stage draws a different pose; stage 0 blinks when game.score mod 9 equals
                // the guest's entry 20.
                switch (slots[slot][3]) {
                    case 0:
                        // Anchor 33 places each image by its bottom centre, so y is the bottom
                        // edge: for type 0, image 0 ends at 69 - 29 + 13 = 53.
                        graphics.drawImage(game.guests[slots[slot][0]][1], laneX[slot] + spriteOffsets[slots[slot][0]][1], 69 - spriteOffsets[slots[slot][0]][11], 33);
                        graphics.drawImage(game.guests[slots[slot][0]][0], laneX[slot] + spriteOffsets[slots[slot][0]][0], (69 - spriteOffsets[slots[slot][0]][10]) + 13, 33);
                        // For type 5, index 3 was loaded from the same file as index 2, so its
                        // blink only moves the picture by the offset difference, one pixel upward.
                        if (game.score % 9 == spriteOffsets[slots[slot][0]][20]) {
                            graphics.drawImage(game.guests[slots[slot][0]][3], laneX[slot] + spriteOffsets[slots[slot][0]][3], (69 - spriteOffsets[slots[slot][0]][13]) + 13, 33);
                        } else {
                            graphics.drawImage(game.guests[slots[slot][0]][2], laneX[slot] + spriteOffsets[slots[slot][0]][2], (69 - spriteOffsets[slots[slot][0]][12]) + 13, 33);
                        }

                        graphics.drawImage(game.guests[slots[slot][0]][4], laneX[slot] + spriteOffsets[slots[slot][0]][4], (69 - spriteOffsets[slots[slot][0]][14]) + 13, 33);
                        break;
                    case 1:
                        graphics.drawImage(game.guests[slots[slot][0]][1], laneX[slot] + spriteOffsets[slots[slot][0]][1], 69 - spriteOffsets[slots[slot][0]][11], 33);
                        graphics.drawImage(game.guests[slots[slot][0]][0], laneX[slot] + spriteOffsets[slots[slot][0]][0], 69 - spriteOffsets[slots[slot][0]][10] - game.frameToggle + 13, 33);
                        // Type 5 is the only type that also draws image 2 in stages 1 and 2.
                        if (slots[slot][0] == 5) {
                            graphics.drawImage(game.guests[slots[slot][0]][2], laneX[slot] + spriteOffsets[slots[slot][0]][2], 69 - spriteOffsets[slots[slot][0]][12] - game.frameToggle + 13, 33);
                        }

                        graphics.drawImage(game.guests[slots[slot][0]][6], laneX[slot] + spriteOffsets[slots[slot][0]][6], 69 - spriteOffsets[slots[slot][0]][16] - game.frameToggle + 13, 33);
                        break;
                    case 2:
                        graphics.drawImage(game.guests[slots[slot][0]][1], laneX[slot] + spriteOffsets[slots[slot][0]][1], 69 - spriteOffsets[slots[slot][0]][11], 33);
                        graphics.drawImage(game.guests[slots[slot][0]][0], laneX[slot] + spriteOffsets[slots[slot][0]][0], 69 - spriteOffsets[slots[slot][0]][10] - game.frameToggle + 13, 33);
                        graphics.drawImage(game.guests[slots[slot][0]][7], laneX[slot] + spriteOffsets[slots[slot][0]][7], 69 - spriteOffsets[slots[slot][0]][17] - game.frameToggle + 13, 33);
                        if (slots[slot][0] == 5) {
                            graphics.drawImage(game.guests[slots[slot][0]][2], laneX[slot] + spriteOffsets[slots[slot][0]][2], 69 - spriteOffsets[slots[slot][0]][12] - game.frameToggle + 13, 33);
                        }

                        graphics.drawImage(game.guests[slots[slot][0]][6], laneX[slot] + spriteOffsets[slots[slot][0]][6], 69 - spriteOffsets[slots[slot][0]][16] - game.frameToggle + 13, 33);
                        break;
                    case 3:
                        // Stage 3 is the only pose that draws image 5 and leaves out image 6.
                        graphics.drawImage(game.guests[slots[slot][0]][1], laneX[slot] + spriteOffsets[slots[slot][0]][1], 69 - spriteOffsets[slots[slot][0]][11], 33);
                        graphics.drawImage(game.guests[slots[slot][0]][0], laneX[slot] + spriteOffsets[slots[slot][0]][0], (69 - spriteOffsets[slots[slot][0]][10] + 13) - game.frameToggle, 33);
                        graphics.drawImage(game.guests[slots[slot][0]][2], laneX[slot] + spriteOffsets[slots[slot][0]][2], (69 - spriteOffsets[slots[slot][0]][12] + 13) - game.frameToggle, 33);
                        graphics.drawImage(game.guests[slots[slot][0]][5], laneX[slot] + spriteOffsets[slots[slot][0]][5], (69 - spriteOffsets[slots[slot][0]][15] + 13) - game.frameToggle, 33);
                }

                // Anchor 20 places the image by its top-left corner.
                graphics.drawImage(game.images[11], laneX[slot + 3], 3, 20);
                switch (slots[slot][3]) {
                    case 0:
                        // Each stage alternates between two drawImageClipped calls on
                        // game.images[12], switching every two increments of game.frameCount;
                        // stages 3 and above draw neither.
                        if (game.frameCount / 2 % 2 == 0) {
                            game.drawImageClipped(graphics, game.images[12], laneX[slot + 3] + 6, 9, 19, 18, laneX[slot + 3] - 13, 9);
                        } else {
                            game.drawImageClipped(graphics, game.images[12], laneX[slot + 3] + 6, 8, 19, 18, laneX[slot + 3] + 6, 8);
                        }
                        break;
                    case 1:
                        if (game.frameCount / 2 % 2 == 0) {
                            game.drawImageClipped(graphics, game.images[12], laneX[slot + 3] + 5, 8, 22, 20, laneX[slot + 3] + 5 - 38, 8);
                        } else {
                            game.drawImageClipped(graphics, game.images[12], laneX[slot + 3] + 5, 8, 21, 20, laneX[slot + 3] + 5 - 60, 8);
                        }
                        break;
                    case 2:
                        if (game.frameCount / 2 % 2 == 0) {
                            game.drawImageClipped(graphics, game.images[12], laneX[slot + 3] + 5, 8, 24, 19, laneX[slot + 3] + 5 - 81, 8);
                        } else {
                            game.drawImageClipped(graphics, game.images[12], laneX[slot + 3] + 5, 8, 21, 20, laneX[slot + 3] + 5 - 105, 8);
                        }
                }

                if (slot == game.selectedSlot) {
                    // The value packs a flag and a level as flag * 5 + level, so first flag 1 with
                    // level 2 shows 7. A zero first value is skipped, the second value is always
                    // shown, and two zeros follow, each 9 pixels further right.
                    if (slots[slot][4] * 5 + slots[slot][5] != 0) {
                        GameCanvas.drawNumber(graphics, game.images[20], slots[slot][4] * 5 + slots[slot][5], 153, 82, 8, 11);
                    }

                    GameCanvas.drawNumber(graphics, game.images[20], slots[slot][6] * 5 + slots[slot][7], 162, 82, 8, 11);
                    GameCanvas.drawNumber(graphics, game.images[20], 0, 171, 82, 8, 11);
                    GameCanvas.drawNumber(graphics, game.images[20], 0, 180, 82, 8, 11);
                    // GameCanvas.drawNumber may leave a clip set, so the full clip is restored before more
                    // drawing.
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                }

                // advance the waiting stage while the game is running
                if (game.score > 0 && game.state == 0 && game.popupId == 0) {
                    // With type 0's limits of 120, 160 and 210, counts up to 120 give stage 0, 121
                    // to 160 stage 1, 161 to 210 stage 2, and 211 or more the timeout branch,
                    // because each earlier test already takes the shared edge value.
                    ++slots[slot][2];
                    // The stage thresholds come from the stageTimes row of the guest type held in
                    // slots[slot][0], as the guest's spawn interval does.
                    if (slots[slot][2] <= stageTimes[slots[slot][0]][0] * 10 && slots[slot][2] >= 0) {
                        slots[slot][3] = 0;
                    } else if (slots[slot][2] >= stageTimes[slots[slot][0]][0] * 10 && slots[slot][2] <= stageTimes[slots[slot][0]][1] * 10) {
                        slots[slot][3] = 1;
                    } else if (slots[slot][2] >= stageTimes[slots[slot][0]][1] * 10 && slots[slot][2] <= stageTimes[slots[slot][0]][2] * 10) {
                        slots[slot][3] = 2;
                    } else if (slots[slot][2] >= stageTimes[slots[slot][0]][2] * 10) {
                        // A timeout switches drawPhase into its mode 2 animation and blinks
                        // game.images[17] on calls where game.frameToggle is 0. The counter in
                        // slots[slot][2] keeps rising during the display frames.
                        phase[0] = 2;
                        if (game.frameToggle == 0) {
                            graphics.drawImage(game.images[17], 120, 135, 17);
                        }

                        // flags[13] counts frames of the timed-out display; after 4 frames it is
                        // set back to 0, the lane is cleared and the round advances.
                        ++flags[13];
                        // drawRoundEnd also counts in flags[13], so both displays advance the same
                        // counter.
                        if (flags[13] >= 4) {
                            flags[13] = 0;
                            // The penalty lands on scores[roundIndex]; scores has 30 entries.
                            scores[roundIndex] -= 20;

                            for(int k = 0; k < 9; ++k) {
                                slots[slot][k] = -1;
                            }

                            for(int k = 0; k < 5; ++k) {
                                slotStatus[slot][k] = -1;
                            }

                            // Only item steps 0 to 11 are cleared here; entry 12 keeps its value.
                            for(int k = 0; k < 12; ++k) {
                                flags[k] = -1;
                            }

                            // The selection is cleared even when the timed-out lane was not the
                            // selected one.
                            game.selectedSlot = -1;
                            ++roundIndex;
                        }
                    }
                }
            }
        }

        // The buttons sit 52 pixels apart from x 112 and are labelled 1 to 3. The selected one
        // uses game.images[18] and number font game.images[21]; the others use game.images[19],
        // one pixel lower, and game.images[22].
        for(int slot = 0; slot < 3; ++slot) {
            if (slot == game.selectedSlot) {
                graphics.drawImage(game.images[18], 112 + slot * 52, 48, 20);
                GameCanvas.drawNumber(graphics, game.images[21], slot + 1, 119 + slot * 52, 53, 6, 11);
            } else {
                graphics.drawImage(game.images[19], 112 + slot * 52, 49, 20);
                GameCanvas.drawNumber(graphics, game.images[22], slot + 1, 118 + slot * 52, 53, 6, 11);
            }

            // Reset clip after GameCanvas.drawNumber before drawing the marker.
            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
            // drawBoard sets this marker, and it stays until the lane is cleared.
            if (slotStatus[slot][4] == 1) {
                graphics.drawImage(game.images[13], laneX[slot] - 23, 49, 20);
            }
        }

        // The spawn timer pauses under the same conditions as the tick counters. With
        // frameTimer[1] at 50, a new guest is tried every 50 calls; if all lanes are full,
        // assignSlot does nothing, but the timer is still reset.
        if (game.score > 0 && game.state == 0 && game.popupId == 0) {
            ++frameTimer[0];
            if (frameTimer[0] >= frameTimer[1]) {
                frameTimer[0] = 0;
                this.assignSlot();
            }
        }

    }

    /**
     * Draws the character icons at the top left for the mode held in phase[0]. Modes 1 and 2 each
     * run for four calls, counted in phase[1], and then fall back to mode 0.
     */
    public final void drawPhase(Graphics graphics) {
        switch (phase[0]) {
            case 0:
                // Anchor 20 places the icons by their top-left corners; the small sprites in mode
                // 1 use 36, bottom-left.
                graphics.drawImage(game.icons[0], 0, 1, 20);
                graphics.drawImage(game.icons[3], 39, 34, 20);
                return;
            case 1:
                // Modes 1 and 2 shift the icons down by game.frameToggle so they bob.
                graphics.drawImage(game.icons[0], 0, 1 + game.frameToggle, 20);
                graphics.drawImage(game.icons[2], 41, 39 + game.frameToggle, 20);
                // The six small sprites alternate between two layouts with game.frameToggle to
                // animate.
                if (game.frameToggle == 0) {
                    graphics.drawImage(game.icons[5], 9, 11, 36);
                    graphics.drawImage(game.icons[6], 6, 21, 36);
                    graphics.drawImage(game.icons[7], 17, 15, 36);
                    graphics.drawImage(game.icons[5], 64, 16, 36);
                    graphics.drawImage(game.icons[6], 72, 31, 36);
                    graphics.drawImage(game.icons[7], 54, 22, 36);
                } else {
                    graphics.drawImage(game.icons[5], 13, 20, 36);
                    graphics.drawImage(game.icons[6], 18, 11, 36);
                    graphics.drawImage(game.icons[7], 6, 14, 36);
                    graphics.drawImage(game.icons[5], 71, 20, 36);
                    graphics.drawImage(game.icons[6], 63, 26, 36);
                    graphics.drawImage(game.icons[7], 57, 14, 36);
                }

                // After the fourth call of mode 1 or 2, phase[1] is back at 0, so the next
                // animation starts fresh.
                ++phase[1];
                if (phase[1] >= 4) {
                    phase[1] = 0;
                    phase[0] = 0;
                    return;
                }
                break;
            // drawSlots sets this mode on timeout.
            case 2:
                graphics.drawImage(game.icons[0], 0, 1 + game.frameToggle, 20);
                graphics.drawImage(game.icons[4], 39, 31 + game.frameToggle, 20);
                ++phase[1];
                if (phase[1] >= 4) {
                    phase[1] = 0;
                    phase[0] = 0;
                }
        }

    }

    /**
     * Draws the board items at rest and the selected lane's cell panel, then advances each active
     * item animation by one step per call. An item whose flag is not -1 is hidden from its rest
     * spot and drawn in the animation loop instead.
     */
    public final void drawBoard(Graphics graphics) {
        graphics.drawImage(game.images[1], 9, 192, 20);
        graphics.drawImage(game.images[2], 87, 192, 20);
        graphics.drawImage(game.images[3], 168, 194, 20);
        graphics.drawImage(game.images[3], 200, 193, 20);
        graphics.drawImage(game.images[3], 176, 191, 20);
        graphics.drawImage(game.images[4], 85, 234, 20);
        // With a lane selected, an item's rest copy is hidden while its flag is active; with no
        // lane selected, every item is at rest. The copies at 9,192 and 87,192, the first three of
        // game.images[3] and the first of game.images[4] are always drawn.
        if (game.selectedSlot != -1) {
            if (flags[5] == -1) {
                graphics.drawImage(game.images[3], 188, 194, 20);
            }

            if (flags[9] == -1) {
                graphics.drawImage(game.images[4], 115, 244, 20);
            }

            if (flags[8] == -1) {
                graphics.drawImage(game.images[4], 91, 242, 20);
            }

            if (flags[7] == -1) {
                graphics.drawImage(game.images[4], 107, 234, 20);
            }

            if (flags[6] == -1) {
                graphics.drawImage(game.images[4], 126, 238, 20);
            }
        } else {
            graphics.drawImage(game.images[3], 188, 194, 20);
            graphics.drawImage(game.images[4], 115, 244, 20);
            graphics.drawImage(game.images[4], 91, 242, 20);
            graphics.drawImage(game.images[4], 107, 234, 20);
            graphics.drawImage(game.images[4], 126, 238, 20);
        }

        if (game.selectedSlot != -1) {
            if (slots[game.selectedSlot][0] != -1) {
                // Both -1 and 0 draw only game.images[5]; any other value, such as the 2 set by
                // assignSlot, adds the panel.
                switch (slotStatus[game.selectedSlot][0]) {
                    case -1:
                        graphics.drawImage(game.images[5], 16, 237, 20);
                        break;
                    case 0:
                        graphics.drawImage(game.images[5], 16, 237, 20);
                        break;
                    default:
                        graphics.drawImage(game.images[5], 16, 237, 20);
                        GameCanvas.fillRect(graphics, 2, 106, 104, 64, 216, 40, 101);
                        GameCanvas.fillRect(graphics, 3, 107, 102, 62, 255, 255, 255);
                        GameCanvas.fillRect(graphics, 4, 108, 100, 60, 225, 233, 238);
                        GameCanvas.fillRect(graphics, 5, 109, 98, 58, 135, 164, 184);

                        byte j;
                        for(j = 0; j < 8; ++j) {
                            // Eight empty cells in two rows of four, 23 pixels apart across and 26
                            // down, so cell 5 lands at x 11 + 23 = 34 and y 117 + 26 = 143.
                            graphics.drawImage(game.images[7], 11 + j % 4 * 23, 117 + j / 4 * 26, 20);
                        }

                        // Filled cells use the same grid shifted one pixel left and five up, with
                        // their count taken from slotStatus entry 2; indices past 7 draw nothing.
                        for(j = 0; j < slotStatus[game.selectedSlot][2]; ++j) {
                            if (j <= 7) {
                                graphics.drawImage(game.images[8], 10 + j % 4 * 23, 112 + j / 4 * 26, 20);
                                if (j == 7 && game.grid[1][0] == 1) {
                                    // Setting slotStatus[slot][4] here is a side effect of
                                    // drawing, so the marker in drawSlots appears only after this
                                    // board has been drawn with all eight cells filled and
                                    // game.grid[1][0] equal to 1.
                                    slotStatus[game.selectedSlot][4] = 1;
                                }
                            }
                        }
                }
            } else {
                graphics.drawImage(game.images[5], 16, 237, 20);
            }
        } else {
            graphics.drawImage(game.images[5], 16, 237, 20);
        }

        // The rest copy of game.images[6] is hidden only while item 11 animates on a selected
        // lane.
        if (game.selectedSlot == -1 || flags[11] == -1) {
            game.drawImageClipped(graphics, game.images[6], 179, 236, 38, 38, 179, 236);
        }

        // each flag holds the animation step of one board item, -1 when idle
        if (game.selectedSlot != -1) {
            // Each call moves every active item on by one step. Every item except 11 then holds
            // its last step until a timeout or drawRoundEnd resets flags. Entry 10 has no case
            // here, so the 2 that assignSlot stores there draws nothing.
            for(byte i = 0; i < 12; ++i) {
                if (flags[i] != -1) {
                    switch (i) {
                        // Item 0 moves from its rest spot to 107,107, gains game.images[9] above
                        // it for one step, and then holds at step 3.
                        case 0:
                            switch (flags[i]) {
                                case 0:
                                    graphics.drawImage(game.images[1], 8, 187, 20);
                                    flags[i]++;
                                    break;
                                case 1:
                                    graphics.drawImage(game.images[1], 107, 107, 20);
                                    flags[i]++;
                                    break;
                                case 2:
                                    graphics.drawImage(game.images[1], 107, 107, 20);
                                    graphics.drawImage(game.images[9], 90, 95, 20);
                                    flags[i]++;
                                    break;
                                case 3:
                                    graphics.drawImage(game.images[1], 107, 107, 20);
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Items 1 to 4 share one image and stack 9 pixels apart. Item 3, for
                            // example, moves to y 107 + 18 = 125 with its overlay at 113, and
                            // holds at step 3 from the fourth call.
                            switch (flags[i]) {
                                case 0:
                                    graphics.drawImage(game.images[2], 86, 187, 20);
                                    flags[i]++;
                                    break;
                                case 1:
                                    graphics.drawImage(game.images[2], 173, 107 + (i - 1) * 9, 20);
                                    graphics.drawImage(game.images[9], 156, 95 + (i - 1) * 9, 20);
                                    flags[i]++;
                                    break;
                                case 2:
                                    graphics.drawImage(game.images[2], 173, 107 + (i - 1) * 9, 20);
                                    graphics.drawImage(game.images[9], 156, 95 + (i - 1) * 9, 20);
                                    flags[i]++;
                                    break;
                                case 3:
                                    graphics.drawImage(game.images[2], 173, 107 + (i - 1) * 9, 20);
                            }
                            break;
                        // Item 5 draws at 107,141 from the first call and holds at step 1.
                        case 5:
                            switch (flags[i]) {
                                case 0:
                                    graphics.drawImage(game.images[3], 107, 141, 20);
                                    flags[i]++;
                                    break;
                                case 1:
                                    graphics.drawImage(game.images[3], 107, 141, 20);
                            }
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            switch (flags[i]) {
                                // Item 6 lands at x 100 + 41 = 141 and y 100 + 46 = 146, and item
                                // 9 at 178 and 146; each holds at step 1.
                                case 0:
                                    // itemOffsets holds x offsets in entries 0-3 and y offsets in
                                    // 4-7, so i - 6 and i - 2 pick the pair for items 6 to 9.
                                    graphics.drawImage(game.images[4], 100 + itemOffsets[i - 6], 100 + itemOffsets[i - 2], 20);
                                    flags[i]++;
                                    break;
                                case 1:
                                    graphics.drawImage(game.images[4], 100 + itemOffsets[i - 6], 100 + itemOffsets[i - 2], 20);
                            }
                            break;
                        // Item 11 is the only animation that ends by itself. It waits one call,
                        // draws the clipped image on the next three calls (the middle one also
                        // draws game.images[10]), and returns to -1 on the fifth call.
                        case 11:
                            switch (flags[i]) {
                                case 0:
                                    flags[i]++;
                                    break;
                                case 1:
                                case 3:
                                    game.drawImageClipped(graphics, game.images[6], 34, 120, 38, 38, -4, 120);
                                    flags[i]++;
                                    break;
                                case 2:
                                    graphics.drawImage(game.images[10], 20, 108, 20);
                                    game.drawImageClipped(graphics, game.images[6], 34, 120, 38, 38, -4, 120);
                                    flags[i]++;
                                    break;
                                case 4:
                                    flags[i] = -1;
                            }
                    }
                }
            }
        }

    }

    /**
     * Shows the round-end picture for four calls, then clears the selected lane, all item steps,
     * entered and the selection, and advances roundIndex; scores and phase are not changed here.
     */
    public final void drawRoundEnd(Graphics graphics) {
        if (game.frameToggle == 0) {
            // flags[12] picks one of game.images[14..17]; it must hold 0 to 3 when this runs, since
            // -1 would draw game.images[13].
            graphics.drawImage(game.images[14 + flags[12]], 120, 135, 17);
        }

        // The same counter also runs the timeout display in drawSlots.
        ++flags[13];
        if (flags[13] >= 4) {
            // flags[12] returns to -1 so the picture index is cleared together with the lane.
            flags[12] = -1;
            flags[13] = 0;

            byte i;
            for(i = 0; i < 9; ++i) {
                // Requires game.selectedSlot to be a real lane; -1 would index out of bounds.
                slots[game.selectedSlot][i] = -1;
            }

            for(i = 0; i < 12; ++i) {
                flags[i] = -1;
            }

            for(i = 0; i < 5; ++i) {
                slotStatus[game.selectedSlot][i] = -1;
            }

            // entered is reset only when a round finishes here, not on timeout.
            for(i = 0; i < 4; ++i) {
                this.entered[i] = 0;
            }

            game.selectedSlot = -1;
            // roundIndex advances once per finished round, as it does on timeout.
            ++roundIndex;
        }

    }

    /**
     * Loads every image the mini game draws into the game object's arrays, using
     * game.paletteLoader for the four images that need colour swaps and releasing it at the end.
     * The indices here must match those used by the draw methods.
     */
    private void loadImages() {
        game.paletteLoader = new PaletteImageLoader();
        game.introImages = new Image[21];
        // Palette swaps must be set before each game.paletteLoader.loadImage call, since the loader uses
        // whatever pair is current.
        game.introImages[2] = game.loadImage("miniGame_2/mini_2_1");

        int i;
        for(i = 0; i < 7; ++i) {
            // introImages 3 to 9 come from mini_2_2 to mini_2_8, one number behind the index;
            // entry 2 comes from mini_2_1, and entries 0 and 1 are filled by a later loop.
            game.introImages[i + 3] = GameCanvas.loadImage("miniGame_2/mini_2_" + (i + 2));
        }

        game.paletteLoader.srcPalette = game.readDataTable(1, 3, "paletteSRC_11");
        game.paletteLoader.dstPalette = game.readDataTable(1, 3, "paletteNEW_11");
        // Entries 10 and 12 are palette-swapped timer images, each using its own source and target
        // tables read just before it.
        game.introImages[10] = game.paletteLoader.loadImage("timer/timerImg_0", 1);
        game.introImages[11] = GameCanvas.loadImage("timer/timerImg_3");
        game.paletteLoader.srcPalette = game.readDataTable(1, 3, "paletteSRC_12");
        game.paletteLoader.dstPalette = game.readDataTable(1, 3, "paletteNEW_12");
        game.introImages[12] = game.paletteLoader.loadImage("timer/timerImg_1", 1);

        // Entries 13 to 20 take mini_2_9 to mini_2_16.
        for(i = 0; i < 8; ++i) {
            game.introImages[i + 13] = GameCanvas.loadImage("miniGame_2/mini_2_" + (i + 9));
        }

        // game.icons holds eight images, indices 0 to 7 as used by drawPhase.
        game.icons = GameCanvas.loadImages(8, "char/cImg_");
        game.images = new Image[23];
        // This pair is read with 4 instead of 1 as the first argument of readDataTable.
        game.paletteLoader.srcPalette = game.readDataTable(4, 3, "paletteSRC_13");
        game.paletteLoader.dstPalette = game.readDataTable(4, 3, "paletteNEW_13");
        game.images[0] = game.paletteLoader.loadImage("timer/timerImg_2", 1);

        // images 1 to 11 are miniObj_2_0 to miniObj_2_10.
        for(i = 0; i < 11; ++i) {
            game.images[i + 1] = GameCanvas.loadImage("miniGame_2/miniObj_2_" + i);
        }

        for(i = 0; i < 2; ++i) {
            game.images[i + 18] = GameCanvas.loadImage("miniGame_2/miniObj_2_" + (i + 16));
            game.introImages[i] = GameCanvas.loadImage("miniGame_2/mini_2_" + i);
            // The index times 6 gives numFont_0 for images[20] and numFont_6 for images[21];
            // images[22] loads numFont_6 again below with a palette swap.
            game.images[i + 20] = GameCanvas.loadImage("fontImg/numFont_" + i * 6);
        }

        // images[12], the image drawn clipped beside each lane in drawSlots, comes from the
        // miniGame_1 folder.
        game.images[12] = GameCanvas.loadImage("miniGame_1/miniObj_0_12");
        game.images[13] = GameCanvas.loadImage("miniGame_2/miniObj_2_11");

        // images 14 to 17 are miniObj_2_12 to miniObj_2_15; drawRoundEnd picks among them with
        // flags[12], and the timeout display shows 17.
        for(i = 0; i < 4; ++i) {
            game.images[i + 14] = GameCanvas.loadImage("miniGame_2/miniObj_2_" + (i + 12));
        }

        // Six guest rows of up to ten images. Rows 0, 2, 3 and 5 get indices 0 to 7, row 1 gets
        // all ten and row 4 gets indices 0 to 8, which matches the extra images 8 and 9 drawn only
        // for types 1 and 4.
        game.guests = new Image[6][10];

        for(i = 0; i < 8; ++i) {
            game.guests[0][i] = GameCanvas.loadImage("guest/user_0_" + i);
            game.guests[2][i] = GameCanvas.loadImage("guest/user_2_" + i);
            game.guests[3][i] = GameCanvas.loadImage("guest/user_3_" + i);
            // Row 5 index 3 loads user_5_2, the same file as index 2.
            if (i == 3) {
                game.guests[5][i] = GameCanvas.loadImage("guest/user_5_2");
            } else {
                game.guests[5][i] = GameCanvas.loadImage("guest/user_5_" + i);
            }
        }

        for(i = 0; i < 10; ++i) {
            game.guests[1][i] = GameCanvas.loadImage("guest/user_1_" + i);
        }

        for(i = 0; i < 9; ++i) {
            game.guests[4][i] = GameCanvas.loadImage("guest/user_4_" + i);
        }

        game.paletteLoader.srcPalette = game.readDataTable(1, 3, "paletteSRC_14");
        game.paletteLoader.dstPalette = game.readDataTable(1, 3, "paletteNEW_14");
        game.images[22] = game.paletteLoader.loadImage("fontImg/numFont_6", 1);
        // Clearing the tables and the loader releases them once all swapped images are built.
        game.paletteLoader.srcPalette = null;
        game.paletteLoader.dstPalette = null;
        game.paletteLoader = null;
    }
}
