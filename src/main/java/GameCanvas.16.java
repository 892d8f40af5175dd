/**
 * Routes key presses to three mini-games while state is 0 and passes most keys to handleMenuKey in
 * any other state. Each handler switches on the key code, checks the play state and the game's own
 * phase, timers or cursor, then writes straight into the matching game object (introScene,
 * battleScreen or brewBoard), plays a cue through sound and adjusts score. Key code -7 behaves the
 * same in all three: during play it sets state to 4 and calls initGameImages. selectedSlot is
 * shared by all three handlers and means something different in each, so a value left by one
 * game's keys carries into the next until a key sets it again.
 */
public final class GameCanvas
        extends BufferedCanvas
        implements Runnable {

    // Key handling for the introScene mini-game
    private void handleBattleKey(int keyCode) {
        // Key codes are the keypad character values: 35 is '#', 42 is '*' and 48 to 57 are the
        // digits 0 to 9. Negative codes do nothing during play in this game and only matter in
        // other states.
        switch (keyCode) {
            // During play -7 switches to state 4 and calls initGameImages with the key code; in
            // any other state it goes to handleMenuKey.
            case -7:
                if (state == 0) {
                    state = 4;
                    initGameImages(keyCode);
                    return;
                }
                handleMenuKey(keyCode);
                return;
            // These negative codes are ignored during play and forwarded to the menu handler in
            // every other state.
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                if (state != 0) {
                    handleMenuKey(keyCode);
                    return;
                }
                break;
            case 35: // #key
                // # only acts once phase is not 0. It cycles selected through 0, 1, 2 and back to
                // 0, and restarts frameCounter at 0 as it enters phase 1.
                if (state == 0 && introScene.phase != 0) {
                    introScene.selected++;
                    if (introScene.selected > 2) {
                        introScene.selected = 0;
                    }
                    introScene.frameCounter = 0;
                    introScene.phase = 1;
                }
                break;
            case 42: // *key
                // * only acts in phase 0. An activeUnit[2] of 8 goes straight to phase 6;
                // otherwise one roll is allowed per unit, gated by activeUnit[25].
                if (state == 0 && introScene.phase == 0) {
                    if (introScene.activeUnit[2] != 8) {
                        if (introScene.activeUnit[2] != -1 && introScene.activeUnit[25] != 1) {
                            // The roll is compared with column 1 of the levelConfigs row chosen by
                            // stats[4]. For example, a threshold of 70 and a roll of 85 gives
                            // phase 3 and adds column 2 to activeUnit[3], while a roll of 40 gives
                            // phase 4.
                            byte roll = (byte) nextRandom(0, 100);
                            if (roll >= introScene.levelConfigs[stats[4]][1]) {
                                sound.play(202, false);
                                introScene.phase = 3;
                                introScene.activeUnit[3] += introScene.levelConfigs[stats[4]][2];
                            } else {
                                sound.play(224, false);
                                introScene.phase = 4;
                            }
                            // Set after either outcome, so a second * on the same unit falls
                            // through to the break and does nothing.
                            introScene.activeUnit[25] = 1;
                            return;
                        }
                        // Reached when activeUnit[2] is -1 or the roll was already used; the key
                        // then has no effect.
                        break;
                    }
                    sound.play(202, false);
                    introScene.phase = 6;
                    return;
                }
                break;
            case 48: // 0key
                // 0 clears the phase and the selection only while frameCounter and effectTimer are
                // both 0. Unlike most keys, it is never forwarded to handleMenuKey outside play.
                if (state == 0 && introScene.frameCounter == 0 && introScene.effectTimer == 0) {
                    introScene.phase = 0;
                    selectedSlot = -1;
                    return;
                }
                break;
            case 49: // 1key
            case 50: // 2key
            case 51: // 3key
            case 52: // 4key
            case 53: // 5key
            case 54: // 6key
                if (state == 0) {
                    // Pouring is refused while effectTimer is running or once phase has passed 2.
                    if (introScene.effectTimer == 0 && introScene.phase <= 2) {
                        // Keys 1 to 6 map to slot rows 0 to 5.
                        selectedSlot = ((byte) (keyCode - 48 - 1));
                        // Nothing left to pour into this slot
                        if (introScene.slots[selectedSlot][4] <= 0
                                && introScene.slots[selectedSlot][5] <= 0
                                && introScene.slots[selectedSlot][6] <= 0) {
                            // Columns 4, 5 and 6 of a slot row hold what is left for selected
                            // values 0, 1 and 2. A row with all three at zero or below only
                            // returns the scene to phase 1.
                            introScene.phase = 1;
                            return;
                        }
                        // An activeUnit[2] of 8 blocks pouring and sends the scene back to phase
                        // 0.
                        if (introScene.activeUnit[2] != 8) {
                            // A slot whose column 0 is not -1 is never poured into; pressing it
                            // adds 30 to score and moves to phase 5.
                            if (introScene.slots[selectedSlot][0] == -1) {
                                // selected defaults to 0 when # has not chosen a value yet.
                                if (introScene.selected == -1) {
                                    introScene.selected = 0;
                                }
                                // Bars cap at 14. At the cap the key still sets phase 2 and plays
                                // the cue, but pours nothing.
                                if (introScene.barLevels[introScene.selected] < 14) {
                                    introScene.phase = 2;
                                    sound.play(205 + introScene.selected, false);
                                    if (introScene.slots[selectedSlot][4 + introScene.selected] > 0) {
                                        // The amount taken is 1 plus grid[0][0], so a column can
                                        // fall below zero. With 2 left and grid[0][0] at 2 it
                                        // drops to -1, which the <= 0 checks still treat as empty,
                                        // and the bar still rises by one.
                                        introScene.slots[selectedSlot][4 + introScene.selected] -= (1 + grid[0][0]);
                                        introScene.barLevels[introScene.selected]++;
                                    }
                                    if (introScene.slots[selectedSlot][4 + introScene.selected] <= 0) {
                                        // An emptied column sets effectTimer to 50. While that is
                                        // nonzero, the 0, 1 to 6 and 7 to 9 keys are all locked
                                        // out.
                                        introScene.effectTimer = 50;
                                    }
                                    if (introScene.slots[selectedSlot][4] <= 0
                                            && introScene.slots[selectedSlot][5] <= 0
                                            && introScene.slots[selectedSlot][6] <= 0) {
                                        // When all three columns are spent, the timer is set to 1
                                        // instead, overriding the 50, and a different cue plays.
                                        introScene.effectTimer = 1;
                                        sound.play(208, false);
                                        return;
                                    }
                                    break;
                                }
                                introScene.phase = 2;
                                sound.play(205 + introScene.selected, false);
                                return;
                            }
                            score += 30;
                            introScene.phase = 5;
                            return;
                        }
                        introScene.phase = 0;
                        return;
                    }
                    break;
                }
                // Outside play the digit keys go to the menu handler.
                handleMenuKey(keyCode);
                return;
            case 55: // 7key
            case 56: // 8key
            case 57: // 9key
                if (state == 0) {
                    // 7, 8 and 9 serve the three bars. selectedSlot becomes 6 to 8, so
                    // selectedSlot - 6 indexes barLevels 0 to 2. That value stays in selectedSlot
                    // until 0 or a digit key replaces it.
                    if (introScene.frameCounter == 0 && introScene.effectTimer == 0) {
                        selectedSlot = ((byte) (keyCode - 48 - 1));
                        introScene.phase = 7;
                        sound.play(209, false);
                        // The bar level picks a tier: 1-4 costs 10, 5-8 costs 20, 9-12 costs 30,
                        // exactly 13 costs 50, and 14 or more earns 10 with targetIndex -1. For
                        // example, a bar at 6 takes 20 from score, sets targetIndex to 2 and
                        // empties the bar.
                        if (introScene.barLevels[selectedSlot - 6] >= 1
                                && introScene.barLevels[selectedSlot - 6] <= 4) {
                            score -= 10;
                            introScene.targetIndex = (byte) 1;
                        } else if (introScene.barLevels[selectedSlot - 6] >= 5
                                && introScene.barLevels[selectedSlot - 6] <= 8) {
                            score -= 20;
                            introScene.targetIndex = (byte) 2;
                        } else if (introScene.barLevels[selectedSlot - 6] >= 9
                                && introScene.barLevels[selectedSlot - 6] <= 12) {
                            score -= 30;
                            introScene.targetIndex = (byte) 3;
                        } else if (introScene.barLevels[selectedSlot - 6] == 13) {
                            score -= 50;
                            introScene.targetIndex = (byte) 4;
                        } else if (introScene.barLevels[selectedSlot - 6] >= 14) {
                            score += 10;
                            introScene.targetIndex = -1;
                        } else {
                            // A bar at 0 or below is left unchanged; frameCounter is set to 100
                            // and phase stays at 7.
                            introScene.frameCounter = 100;
                            return;
                        }
                        // Every tiered outcome empties the bar so it can be filled again.
                        introScene.barLevels[selectedSlot - 6] = 0;
                        return;
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            default:
                break;
        }
    }

    // Key handling for the battleScreen mini-game
    private void handlePuzzleKey(int keyCode) {
        // Works on battleScreen, with selectedSlot as one of three slot rows. Most keys need state
        // 0, a selected slot and a slot row whose column 0 is not -1.
        switch (keyCode) {
            // Same pause and menu routing as the other handlers.
            case -7:
                if (state == 0) {
                    state = 4;
                    initGameImages(keyCode);
                    return;
                }
                handleMenuKey(keyCode);
                return;
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                if (state != 0) {
                    handleMenuKey(keyCode);
                    return;
                }
                break;
            case 35: // #key
                // # is refused while grid[1][0] is 1. Once slotStatus column 2 reaches 8, it only
                // sets the column 4 marker that 0 later rewards; before that it fails the round
                // with a score of -1.
                if (state == 0 && grid[1][0] != 1 && selectedSlot != -1
                        && battleScreen.slots[selectedSlot][0] != -1) {
                    if (battleScreen.slotStatus[selectedSlot][2] >= 8) {
                        battleScreen.slotStatus[selectedSlot][4] = 1;
                        return;
                    }
                    battleScreen.scores[battleScreen.roundIndex] = -1;
                    battleScreen.phase[0] = 2;
                }
                break;
            case 42: // *key
                // * wipes cleared, all fourteen flags and the counters locks, so the entry built
                // with 4, 5, 6 and 8 restarts from zero.
                if (state == 0) {
                    for (byte i = 0; i < 4; i++) {
                        battleScreen.cleared[i] = 0;
                    }
                    for (byte i = 0; i < 14; i++) {
                        battleScreen.flags[i] = -1;
                    }
                    for (byte i = 0; i < 4; i++) {
                        battleScreen.counters[i] = 0;
                    }
                    // With no slot chosen, it also resets all five status columns of every empty
                    // slot (column 0 of -1) to -1.
                    if (selectedSlot == -1) {
                        for (byte i = 0; i < 3; i++) {
                            if (battleScreen.slots[i][0] == -1) {
                                for (byte j = 0; j < 5; j++) {
                                    battleScreen.slotStatus[i][j] = -1;
                                }
                            }
                        }
                        break;
                    }
                    // A slot with a target in column 8 gets slotStatus column 2 preset to that
                    // target. One successful press of 9 then lands exactly one above it, which is
                    // what 0 rewards.
                    if (battleScreen.slots[selectedSlot][8] != -1) {
                        battleScreen.flags[10] = 2;
                        battleScreen.slotStatus[selectedSlot][1] = 0;
                        battleScreen.slotStatus[selectedSlot][2] = ((byte) battleScreen.slots[selectedSlot][8]);
                        return;
                    }
                }
                break;
            case 48: // 0key
                // 0 scores the current entry into scores[roundIndex], adding to whatever that
                // entry already holds.
                if (state == 0 && selectedSlot != -1 && battleScreen.slots[selectedSlot][0] != -1) {
                    // The entry matches when all four values in cleared equal slot columns 4 to 7.
                    // A match scores by column 3 (0 gives +5, 1 gives +2, 2 gives -2); a mismatch
                    // always costs 5.
                    if (battleScreen.cleared[0] == battleScreen.slots[selectedSlot][4]
                            && battleScreen.cleared[1] == battleScreen.slots[selectedSlot][5]
                            && battleScreen.cleared[2] == battleScreen.slots[selectedSlot][6]
                            && battleScreen.cleared[3] == battleScreen.slots[selectedSlot][7]) {
                        switch (battleScreen.slots[selectedSlot][3]) {
                            case 0:
                                battleScreen.scores[battleScreen.roundIndex] += 5;
                                break;
                            case 1:
                                battleScreen.scores[battleScreen.roundIndex] += 2;
                                break;
                            case 2:
                                battleScreen.scores[battleScreen.roundIndex] -= 2;
                                break;
                            default:
                                break;
                        }
                    } else {
                        battleScreen.scores[battleScreen.roundIndex] -= 5;
                    }
                    // Column 8 of -1 means no target. In that case slotStatus column 1 at 0, as 7
                    // sets it, earns 3 and anything else costs 2.
                    switch (battleScreen.slots[selectedSlot][8]) {
                        case -1:
                            if (battleScreen.slotStatus[selectedSlot][1] == 0) {
                                battleScreen.scores[battleScreen.roundIndex] += 3;
                                break;
                            }
                            battleScreen.scores[battleScreen.roundIndex] -= 2;
                            break;
                        default:
                            // With a target, slotStatus column 2 must equal the target plus one to
                            // earn 3; for example, target 3 needs 4. Otherwise it costs 2.
                            if (battleScreen.slots[selectedSlot][8] + 1
                                    == battleScreen.slotStatus[selectedSlot][2]) {
                                battleScreen.scores[battleScreen.roundIndex] += 3;
                            } else {
                                battleScreen.scores[battleScreen.roundIndex] -= 2;
                            }
                            // At 8 or more, a grid[1][0] of 0 adds 2 only if # set the column 4
                            // marker and otherwise takes 1; a grid[1][0] of 1 always adds 2.
                            if (battleScreen.slotStatus[selectedSlot][2] >= 8) {
                                if (grid[1][0] == 0) {
                                    if (battleScreen.slotStatus[selectedSlot][4] == 1) {
                                        battleScreen.scores[battleScreen.roundIndex] += 2;
                                        break;
                                    }
                                    battleScreen.scores[battleScreen.roundIndex] -= 1;
                                    break;
                                }
                                if (grid[1][0] == 1) {
                                    battleScreen.scores[battleScreen.roundIndex] += 2;
                                }
                            }
                            break;
                    }
                    // 8 and up is a full pass with flags[12] at 0, and 5 to 7 is a partial pass
                    // with flags[12] at 1; both reset slot column 3 to 0. For example, from 0, a
                    // match with column 3 at 0 (+5) plus an untargeted slot with status column 1
                    // at 0 (+3) gives 8.
                    if (battleScreen.scores[battleScreen.roundIndex] >= 8) {
                        battleScreen.phase[0] = 1;
                        battleScreen.slots[selectedSlot][3] = 0;
                        battleScreen.flags[12] = 0;
                        sound.play(208, false);
                    } else if (battleScreen.scores[battleScreen.roundIndex] >= 5
                            && battleScreen.scores[battleScreen.roundIndex] <= 7) {
                        battleScreen.phase[0] = 1;
                        battleScreen.slots[selectedSlot][3] = 0;
                        battleScreen.flags[12] = 1;
                        sound.play(208, false);
                    } else if (battleScreen.scores[battleScreen.roundIndex] >= -19
                            && battleScreen.scores[battleScreen.roundIndex] <= 4) {
                        // -19 to 4 fails the round. It marks column 3 as 2, so a later match there
                        // scores -2, and refills column 2 from column 2 of the stageTimes row
                        // picked by column 0, times 10. Scores below -19 reach none of these
                        // branches.
                        battleScreen.phase[0] = 2;
                        battleScreen
                                .slots[selectedSlot]
                                [2] =
                                ((byte) (battleScreen
                                        .stageTimes[battleScreen.slots[selectedSlot][0]]
                                        [2] * 10));
                        battleScreen.slots[selectedSlot][3] = 2;
                        battleScreen.flags[12] = 2;
                        sound.play(224, false);
                    }
                    // The counters locks and flags[13] are cleared after every scoring, whatever
                    // the tier.
                    for (byte i = 0; i < 4; i++) {
                        battleScreen.counters[i] = 0;
                    }
                    battleScreen.flags[13] = 0;
                    return;
                }
                break;
            case 49: // 1key
            case 50: // 2key
            case 51: // 3key
                // 1 to 3 choose slot rows 0 to 2 and wipe flags, cleared and counters, but leave
                // the slot status rows alone.
                if (state == 0) {
                    selectedSlot = (byte) (keyCode - 48 - 1);
                    for (byte i = 0; i < 14; i++) {
                        battleScreen.flags[i] = -1;
                    }
                    for (byte i = 0; i < 4; i++) {
                        battleScreen.cleared[i] = 0;
                        battleScreen.counters[i] = 0;
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case 52: // 4key
                if (state == 0) {
                    // 4 sets the top counter once. Only the first press after a reset changes
                    // flags[0], cleared[0] and counters[0]; later presses just replay the cue.
                    if (selectedSlot != -1 && battleScreen.slots[selectedSlot][0] != -1) {
                        if (battleScreen.flags[0] == -1) {
                            battleScreen.flags[0] = 0;
                            battleScreen.cleared[0] = 1;
                            battleScreen.counters[0] = 1;
                        }
                        sound.play(209, false);
                        return;
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case 53: // 5key
                // The values in cleared work like nested digits. cleared[0] is 0 or 1; cleared[1]
                // runs 0 to 4, with flags 1 to 4 marking each step; cleared[2] runs 0 to 1 on
                // flags[5]; and cleared[3] runs 0 to 4 on flags 6 to 9. 5 adds one step to
                // cleared[1] while the next flag is still -1 and counters[1] is 0.
                if (state == 0 && selectedSlot != -1 && battleScreen.slots[selectedSlot][0] != -1
                        && battleScreen.flags[battleScreen.cleared[1] + 1] == -1
                        && battleScreen.counters[1] == 0) {
                    // A press at 4 carries upward. If cleared[0] is still 0, it becomes 1 and
                    // cleared[1] restarts at 0 with its flags cleared. If cleared[0] is already 1,
                    // the count stays at 4 and counters[1] blocks further presses of 5.
                    if (battleScreen.cleared[1] >= 4) {
                        if (battleScreen.cleared[0] == 0) {
                            battleScreen.cleared[1] = 0;
                            battleScreen.cleared[0] = 1;
                            battleScreen.flags[0] = 0;
                            battleScreen
                                    .flags[1] =
                                    battleScreen
                                            .flags[2] =
                                            battleScreen
                                                    .flags[3] =
                                                    battleScreen.flags[4] = -1;
                            sound.play(209, false);
                            return;
                        }
                        battleScreen.cleared[1] = 4;
                        battleScreen.counters[1] = 1;
                        return;
                    }
                    // For example, cleared[1] at 2 marks flags[3] and becomes 3.
                    battleScreen.flags[battleScreen.cleared[1] + 1] = 0;
                    battleScreen.cleared[1]++;
                    sound.play(209, false);
                    return;
                }
                break;
            case 54: // 6key
                // flags[5] >= -1 holds for every value these handlers store there, so in practice
                // only the counters[2] lock gates 6.
                if (state == 0 && selectedSlot != -1 && battleScreen.slots[selectedSlot][0] != -1
                        && battleScreen.flags[5] >= -1 && battleScreen.counters[2] == 0) {
                    sound.play(210, false);
                    battleScreen.cleared[2]++;
                    battleScreen.flags[5] = 1;
                    // Two presses of 6 equal one step of 5. The second press clears cleared[2] and
                    // flags[5] and then advances cleared[1]; for example, it moves from 1 to 2 and
                    // marks flags[2].
                    if (battleScreen.cleared[2] >= 2) {
                        battleScreen.cleared[2] = 0;
                        battleScreen.flags[5] = -1;
                        // If cleared[1] is already full, the carry goes to cleared[0]. When that
                        // is also 1, counters[2] blocks 6, cleared[1] is set to 1 and flags[5] to
                        // 1.
                        if (battleScreen.cleared[1] >= 4) {
                            if (battleScreen.cleared[0] == 1 && battleScreen.cleared[1] >= 4) {
                                battleScreen.counters[2] = 1;
                                battleScreen.cleared[1] = 1;
                                battleScreen.flags[5] = 1;
                                return;
                            }
                            battleScreen.cleared[0] = 1;
                            battleScreen.cleared[1] = 0;
                            battleScreen.flags[0] = 0;
                            battleScreen
                                    .flags[1] =
                                    battleScreen
                                            .flags[2] =
                                            battleScreen
                                                    .flags[3] =
                                                    battleScreen
                                                            .flags[4] =
                                                            battleScreen.flags[5] = -1;
                            battleScreen.cleared[2] = 0;
                            return;
                        }
                        battleScreen.flags[battleScreen.cleared[1] + 1] = 0;
                        battleScreen.cleared[1]++;
                        return;
                    }
                }
                break;
            case 55: // 7key
                // 7 only records status for a slot without a target (column 8 of -1). It sets
                // column 0 to 2, column 2 to 1 and column 1 to 0, which 0 then rewards; for a
                // targeted slot with status column 0 at -1, it does nothing.
                if (state == 0 && selectedSlot != -1 && battleScreen.slots[selectedSlot][0] != -1) {
                    if (battleScreen.slotStatus[selectedSlot][0] == -1) {
                        if (battleScreen.slots[selectedSlot][8] == -1) {
                            battleScreen.flags[10] = 0;
                            battleScreen.slotStatus[selectedSlot][1] = 0;
                            battleScreen.slotStatus[selectedSlot][2] = 1;
                            battleScreen.slotStatus[selectedSlot][0] = 2;
                            return;
                        }
                        break;
                    }
                    // Any press of 7 after slotStatus column 0 has been set fails the round with
                    // -2.
                    battleScreen.scores[battleScreen.roundIndex] = -2;
                    battleScreen.phase[0] = 2;
                    sound.play(224, false);
                    return;
                }
                break;
            case 56: // 8key
                // 8 drives the lowest counter, cleared[3], on flags 6 to 9, and counters[3] locks
                // it.
                if (state == 0) {
                    if (selectedSlot != -1 && battleScreen.slots[selectedSlot][0] != -1
                            && battleScreen.flags[battleScreen.cleared[3] + 6] >= -1
                            && battleScreen.counters[3] == 0) {
                        sound.play(210, false);
                        // At 4, cleared[3] rolls over to 0 and, unless counters[2] is set, carries
                        // one step into cleared[2] much as 6 does. In this key, the full case sets
                        // counters[1], and the carry into cleared[0] also sets counters[0]. With
                        // counters[2] set, it sets counters[3] instead.
                        if (battleScreen.cleared[3] >= 4) {
                            battleScreen.cleared[3] = 0;
                            if (battleScreen.counters[2] == 0) {
                                battleScreen.cleared[2]++;
                                battleScreen.flags[5] = 1;
                                battleScreen
                                        .flags[6] =
                                        battleScreen
                                                .flags[7] =
                                                battleScreen
                                                        .flags[8] =
                                                        battleScreen.flags[9] = -1;
                                battleScreen.flags[battleScreen.cleared[3] + 6] = -1;
                                if (battleScreen.cleared[2] >= 2) {
                                    battleScreen.cleared[2] = 0;
                                    battleScreen.flags[5] = -1;
                                    if (battleScreen.cleared[1] >= 4) {
                                        if (battleScreen.cleared[0] == 1) {
                                            battleScreen.counters[1] = 1;
                                            battleScreen.cleared[1] = 1;
                                            battleScreen.flags[5] = 1;
                                            return;
                                        }
                                        battleScreen.cleared[0] = 1;
                                        battleScreen.cleared[1] = 0;
                                        battleScreen.flags[0] = 0;
                                        battleScreen
                                                .flags[1] =
                                                battleScreen
                                                        .flags[2] =
                                                        battleScreen
                                                                .flags[3] =
                                                                battleScreen
                                                                        .flags[4] =
                                                                        battleScreen.flags[5] = -1;
                                        battleScreen.counters[0] = 1;
                                        battleScreen.cleared[2] = 0;
                                        return;
                                    }
                                    battleScreen.flags[battleScreen.cleared[1] + 1] = 0;
                                    battleScreen.cleared[1]++;
                                    return;
                                }
                                // After the first of the two carry steps, cleared[2] is 1 and the
                                // key just ends.
                                break;
                            }
                            battleScreen.counters[3] = 1;
                            return;
                        }
                        sound.play(210, false);
                        // Below 4, the next flag is marked and cleared[3] advances. Reaching the
                        // maximum of 1, 4, 1, 4 sets counters[3], which blocks further presses.
                        battleScreen.flags[battleScreen.cleared[3] + 6] = 0;
                        battleScreen.cleared[3]++;
                        if (battleScreen.cleared[0] == 1
                                && battleScreen.cleared[1] == 4
                                && battleScreen.cleared[2] == 1
                                && battleScreen.cleared[3] == 4) {
                            battleScreen.counters[3] = 1;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case 57: // 9key
                // 9 works once per reset, because it sets flags[11] to 0. It advances slotStatus
                // column 2 by one while that is not above the target in column 8; for example,
                // target 3 with status 3 gives 4.
                if (state == 0 && selectedSlot != -1 && battleScreen.slots[selectedSlot][0] != -1
                        && battleScreen.flags[11] == -1) {
                    if (battleScreen.slots[selectedSlot][8]
                            >= battleScreen.slotStatus[selectedSlot][2]) {
                        // A slot whose status column 0 is still -1 cannot use 9 and fails the
                        // round with -2.
                        if (battleScreen.slotStatus[selectedSlot][0] == -1) {
                            battleScreen.phase[0] = 2;
                            sound.play(224, false);
                            battleScreen.scores[battleScreen.roundIndex] = -2;
                            return;
                        }
                        battleScreen.flags[11] = 0;
                        battleScreen.slotStatus[selectedSlot][0] = 1;
                        battleScreen.slotStatus[selectedSlot][2]++;
                        battleScreen.slotStatus[selectedSlot][3] = 0;
                        sound.play(200, false);
                        return;
                    }
                    // A status already past the target also fails the round with -2.
                    battleScreen.phase[0] = 2;
                    battleScreen.scores[battleScreen.roundIndex] = -2;
                    sound.play(224, false);
                    return;
                }
                break;
            default:
                break;
        }
    }

    // Key handling for the brewBoard mini-game: moves the cursor, or shifts a row or column when selectedSlot is 1
    private void handleMapKey(int keyCode) {
        // Every move or shift requires moveTimer[0] to be 0, so nothing starts while it is
        // nonzero.
        switch (keyCode) {
            case -7:
                if (state == 0) {
                    state = 4;
                    initGameImages(keyCode);
                    return;
                }
                handleMenuKey(keyCode);
                return;
            // -6, -5 and 5 toggle between cursor mode (-1) and shift mode (1). Any other
            // selectedSlot value, such as one left by another game, becomes 1.
            case -6:
            case -5:
            case 53: // 5key
                if (state == 0) {
                    selectedSlot =
                            selectedSlot == 1 ? (byte) -1 : (byte) 1;
                    return;
                }
                handleMenuKey(keyCode);
                return;
            case -4:
            case 54: // 6key
                // In cursor mode, right steps moveColumn across the six columns, wrapping 5 to 0.
                if (state == 0) {
                    if (brewBoard.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            brewBoard.moveColumn++;
                            if (brewBoard.moveColumn > 5) {
                                brewBoard.moveColumn = 0;
                                return;
                            }
                            break;
                        }
                        // In shift mode, the cursor row rotates right by one, and moveType 3
                        // records the direction. moveBuffer keeps the row as it was before the
                        // shift, and shakeOffset holds the last cell, so [a,b,c,d,e,f] becomes
                        // [f,a,b,c,d,e].
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            brewBoard.moveType = 3;
                            for (byte i = 0; i < 6; i++) {
                                brewBoard.moveBuffer[i] = brewBoard.board[brewBoard.moveRow]
                                        [i];
                            }
                            brewBoard.shakeOffset = brewBoard.board[brewBoard.moveRow][5];
                            for (byte i = 5; i > 0; i--) {
                                brewBoard.board[brewBoard.moveRow][i] =
                                        brewBoard.board
                                        [brewBoard.moveRow]
                                        [i - 1];
                            }
                            brewBoard.board[brewBoard.moveRow][0] = brewBoard.shakeOffset;
                            return;
                        }
                    }
                    // With selectedSlot neither -1 nor 1, the movement keys do nothing during
                    // play.
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case -3:
            case 52: // 4key
                if (state == 0) {
                    // Left moves the cursor the other way, wrapping 0 to 5.
                    if (brewBoard.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            brewBoard.moveColumn--;
                            if (brewBoard.moveColumn < 0) {
                                brewBoard.moveColumn = 5;
                                return;
                            }
                            break;
                        }
                        // Rotates the row left, [a,b,c,d,e,f] to [b,c,d,e,f,a], and records
                        // moveType 2.
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            brewBoard.moveType = 2;
                            for (byte i = 0; i < 6; i++) {
                                brewBoard.moveBuffer[i] = brewBoard.board[brewBoard.moveRow]
                                        [i];
                            }
                            brewBoard.shakeOffset = brewBoard.board[brewBoard.moveRow][0];
                            for (byte i = 0; i < 5; i++) {
                                brewBoard.board[brewBoard.moveRow][i] =
                                        brewBoard.board
                                        [brewBoard.moveRow]
                                        [i + 1];
                            }
                            brewBoard.board[brewBoard.moveRow][5] = brewBoard.shakeOffset;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case -2:
            case 56: // 8key
                // 8 and -2 move the cursor row down by raising moveRow, wrapping 5 to 0.
                if (state == 0) {
                    if (brewBoard.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            brewBoard.moveRow++;
                            if (brewBoard.moveRow > 5) {
                                brewBoard.moveRow = 0;
                                return;
                            }
                            break;
                        }
                        // Rotates the cursor column down: the bottom cell moves to row 0, so a..f
                        // from top to bottom becomes f,a,b,c,d,e, with moveType 1. The bottom cell
                        // is saved in a local, so shakeOffset is left unchanged here.
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            brewBoard.moveType = 1;
                            if (brewBoard.moveTimer[0] == 0) {
                                for (byte i = 0; i < 6; i++) {
                                    brewBoard.moveBuffer[i] =
                                            brewBoard.board[i][brewBoard.moveColumn];
                                }
                            }
                            byte bottom = brewBoard.board[5][brewBoard.moveColumn];
                            for (byte i = 5; i > 0; i--) {
                                brewBoard.board[i][brewBoard.moveColumn] = brewBoard.board
                                [i - 1][brewBoard.moveColumn];
                            }
                            brewBoard.board[0][brewBoard.moveColumn] = bottom;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case -1:
            case 50: // 2key
                // 2 and -1 move the cursor row up, wrapping 0 to 5.
                if (state == 0) {
                    if (brewBoard.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            brewBoard.moveRow--;
                            if (brewBoard.moveRow < 0) {
                                brewBoard.moveRow = 5;
                                return;
                            }
                            break;
                        }
                        // Rotates the column up: row 0 goes to the bottom, so a..f becomes
                        // b,c,d,e,f,a, with moveType 0.
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            brewBoard.moveType = 0;
                            for (byte i = 0; i < 6; i++) {
                                brewBoard.moveBuffer[i] =
                                        brewBoard.board[i][brewBoard.moveColumn];
                            }
                            brewBoard.shakeOffset = brewBoard.board[0][brewBoard.moveColumn];
                            for (byte i = 0; i < 5; i++) {
                                brewBoard.board[i][brewBoard.moveColumn] =
                                        brewBoard.board[i + 1][brewBoard.moveColumn];
                            }
                            brewBoard.board[5][brewBoard.moveColumn] = brewBoard.shakeOffset;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case 48: // 0key
                // 0 clears pendingReset, adds 50 to each of the 36 cells, loads stage 2 and adds
                // 50 to score. Outside play, this key is not forwarded to the menu handler.
                if (state == 0) {
                    brewBoard.pendingReset = 0;
                    for (byte i = 0; i < 6; i++) {
                        for (byte j = 0; j < 6; j++) {
                            brewBoard.board
                                    [i][j] += 50;
                        }
                    }
                    sound.play(214, false);
                    brewBoard.loadStage(1 + 1);
                    score += 50;
                }
                break;
            case 49: // 1key
            case 51: // 3key
                // 1 and 3 have no role during play.
                if (state != 0) {
                    handleMenuKey(keyCode);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public Coffee coffee;
    /**
     * Every cue in the three handlers goes through play with a numeric id and false as the second
     * argument.
     */
    public SoundPlayer sound;
    public PngCodec menu;
    public PaletteImageLoader hud;

    /**
     * Read and written by handleBattleKey through phase, selected, frameCounter, effectTimer,
     * slots, barLevels, activeUnit and levelConfigs.
     */
    private MiniGame introScene;
    /**
     * Driven by handlePuzzleKey. Its slots rows use columns 0 to 8, slotStatus rows five columns,
     * and flags fourteen entries.
     */
    private MiniGameView battleScreen;
    /**
     * Driven by handleMapKey. board is 6 by 6 and indexed [row][column], and moveRow and
     * moveColumn form the cursor.
     */
    private MatchBoard brewBoard;

    private byte subState;

    public byte busyFlag;
    public byte difficulty;
    /**
     * Shared meaning differs per game. For introScene it is slot 0 to 5 or bar key 6 to 8; for
     * battleScreen it is slot 0 to 2; for brewBoard it is -1 for cursor mode or 1 for shift mode.
     * -1 means no slot in the first two.
     */
    public byte selectedSlot;
    public byte action;
    public byte mode;
    /**
     * 0 means a mini-game is in play and receives keys. Any other value sends most keys to
     * handleMenuKey, and -7 during play sets it to 4.
     */
    public byte state;
    private byte mode2;
    public byte battleSubState;
    /**
     * grid[0][0] adds to each pour in the introScene game. grid[1][0] of 1 disables # in the
     * battleScreen game and always grants the late bonus when 0 scores.
     */
    public byte[][] grid;
    /**
     * Changed by the introScene keys (+30, the bar tier costs, +10) and by 0 in the brewBoard game
     * (+50); as a short it can go negative.
     */
    public short score;
    /**
     * stats[4] selects the levelConfigs row used by the * roll.
     */
    public int[] stats;
}
