/*
 * Moves units from a rolled spawn queue into a 3x2 grid of cells and animates a character working
 * on those cells and three bars, all drawn onto the shared GameCanvas. Each new unit waits in
 * activeUnit at a preview spot, drawn by drawTarget, until updateState(2) copies it into the first
 * free row of slots. There a per-frame countdown runs until the unit leaves, and its three pieces
 * stay behind until drawCleanEffects empties the row and lowers tablesLeft. render is the
 * per-frame entry: it draws back to front and, while game.state and game.popupId are 0, advances
 * the spawn timer, row countdowns and placement requests. phase, frameCounter, game.selectedSlot
 * and game.shiftXY carry the character state between drawEffects, drawStateSprites and
 * drawCleanEffects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs one round of the mini game on top of GameCanvas. There are six slot rows in a 3x2 layout,
 * one incoming unit in activeUnit, and three bars. It reads and writes many GameCanvas fields,
 * such as selectedSlot, state, popupId, score and frameToggle, so the order of calls in render matters.
 */
public final class MiniGame {
  
  /**
   * The canvas whose fields (images, stats, score, selectedSlot, frameToggle, state, popupId,
   * shiftXY) every method reads and writes directly on each access, so values changed by other
   * code take effect on the next frame.
   */
  GameCanvas game;
  /**
   * Cells still to be cleaned in this round. drawCleanEffects lowers it by one for each emptied
   * cell, and render leaves for screen 35 once it is 0 or less. It starts at 5 in playMode 3,
   * otherwise at column 20 of the level row, for example 10 on level 0.
   */
  public byte tablesLeft;
  /**
   * Position in the group-filling cycle of animateSlot, kept across calls. populateSlots(2) calls
   * animateSlot as many times as the cycle length of the type: 2 for types 3 to 5, 3 for type 6
   * and 4 for type 7. The cycle therefore ends back at 0, ready for the next unit. Types 1 and 2
   * never change it.
   */
  private byte step;
  /**
   * Character state read by drawEffects (7) and drawStateSprites (0 to 6). Phase 0 is the idle
   * pose at a fixed spot, 1 and 2 stand at cell game.selectedSlot, 3 and 4 are short fixed-spot
   * animations, 5 frees the selected cell, and 6 clears the active unit. In this class phase is
   * only ever assigned 0 or 1; the other values are only ended here.
   */
  public byte phase;
  /**
   * Frame count for whichever timed phase is running. drawEffects uses it for phase 7,
   * drawStateSprites for phases 1 to 6, and drawCleanEffects resets it. Sharing it works because
   * only one phase runs at a time. If phase is changed without zeroing it, the next phase gets
   * fewer than its four frames.
   */
  public byte frameCounter;
  /**
   * Frames counted since the last spawn. updateState(1) compares it with unitStats[unitType -
   * 1][5], the wait of the upcoming type. It only advances while roundState is 0.
   */
  private short spawnTimer;
  /**
   * A request for one placement attempt. render clears it and then calls updateState(2). It is set
   * by updateState(1) when a unit spawns, so placement is tried in the same render call.
   * drawCleanEffects also sets it after emptying a cell, so a unit that found no free row is
   * retried once a row has opened.
   */
  private byte pending;
  /**
   * Bar index 0 to 2, or -1 for none. It picks the character pose in drawStateSprites and the
   * highlighted bar in drawBars during phase 2. It is also the clearedFlags column written at the
   * end of the second drawCleanEffects effect, so it must be 0 to 2 by then.
   */
  public byte selected = -1;
  /**
   * 0 means no clean effect. drawCleanEffects increments the value before testing it, so the
   * starting value picks the effect. A start of 1 shows values 2 to 9 and empties the row on the
   * eighth frame. A start of 50 shows 51 to 54 and sets the cleared flag on the fourth frame.
   */
  public byte effectTimer;
  /**
   * Chooses the number drawn at the end of phase 7. A value of -1 draws 1. Any other value draws
   * spriteIds[targetIndex + 4], so it must lie in -4 to 5 to stay inside the ten entries.
   * Finishing phase 7 sets it to 0, not -1.
   */
  public byte targetIndex;
    /**
     * Indexed as [cell][bar], with cell 0..5 and bar 0..2. drawCleanEffects sets an entry to 1
     * when an effect finishes and clears the whole row when a cell is emptied.
     */
    private byte[][] clearedFlags = new byte[6][3];
    /**
     * One row per unit type 1 to 8, read as unitStats[type - 1]. Column 0 is the countdown copied
     * into slots[row][2] and activeUnit[3]. Column 1 is copied into slots column 3 and
     * activeUnit[4]. Columns 2 and 3 bound each random piece value. Column 4 divides the preview
     * countdown to pick an indicator frame in drawTarget. Column 5 is the wait in frames before a
     * unit of that type spawns.
     */
    private short[][] unitStats = new short[][] {
        {40, 20, 1, 2, 10, 40},
        {50, 20, 2, 4, 13, 30},
        {70, 30, 1, 3, 20, 40},
        {80, 30, 1, 5, 23, 20},
        {70, 40, 1, 4, 20, 30},
        {80, 40, 4, 8, 23, 20},
        {90, 50, 6, 10, 30, 10},
        {150, 0, 0, 0, 50, 1}};
    /**
     * Anchor offsets inside a cell. Entries 0 and 1 are the x of groups 0 and 1, and groups 2 and
     * 3 reuse them. Entry 2 is the y of the upper line and entry 3 the y of the lower line. Every
     * use adds row % 3 * 71 and row / 3 * 77 for the cell.
     */
    private byte[] layoutOffsets = new byte[] {27, 53, 73, 118};
    /**
     * Entries 0 to 7 are the widths of the eight body frames in the strip guests[0][0]. Entries
     * from 8 on are running sums of those widths, so entry 8 + f is where frame f starts in the
     * strip. For frame 3 the width is 32 and the start is 27 + 33 + 27 = 87.
     */
    private short[] spriteWidths = new short[] {27, 33, 27, 32, 33, 29, 34, 31, 0, 27, 60, 87, 119, 152, 181, 215, 246};
    /**
     * One entry per body frame 0 to 7. Entries [0] and [1] shift the body from its group anchor,
     * and [2] and [3] place the guests[0][10] overlay. The overlay offsets only matter for frames
     * 4 to 7, the only frames that groups 0 and 1 receive and that drawPieces and drawTarget draw.
     */
    private byte[][] spriteOffsets = new byte[][] {{-6, -20, 0, 0}, {-9, -19, 0, 0}, {-6, -21, 0, 0}, {-9, -20, 0, 0}, {-6, -20, 5, 4}, {-7, -18, 5, 4}, {-9, -21, 4, 4}, {-9, -20, 5, 3}};
    /**
     * One row per level, selected by game.stats[4]. Column 0 is the number of slot rows used and
     * must be 6 or less because slots has 6 rows. Columns 3..11 are the unit types picked by
     * rollSpawnType() + 3. Columns 12..19 are cumulative roll thresholds. Column 20 is the
     * starting tablesLeft.
     */
    public byte[][] levelConfigs = {
        {3, 20, 30, 3, 1, 2, 3, 4, 5, 0, 0, 0, 30, 60, 80, 90, 100, 0, 0, 0, 10},
        {4, 50, 50, 5, 1, 2, 3, 4, 5, 6, 8, 0, 10, 20, 40, 60, 80, 95, 100, 0, 15},
        {6, 70, 70, 6, 1, 2, 3, 4, 5, 6, 7, 8, 5, 10, 20, 30, 40, 50, 80, 100, 20}};
    /**
     * Read only in drawEffects as spriteIds[targetIndex + 4]. The value is passed to
     * GameCanvas.drawNumber in the same argument position that the -1 branch fills with 1.
     */
    private byte[] spriteIds = {4, 8, 12, 13, 14, 2, 3, 4, 6, -1};
    /**
     * Fill level of each bar. resetGrids sets it to 0, and no other method here changes it.
     * drawBars shows 0 to 13 as a fill clipped to that many pixels and 14 or more as the full
     * state. When phase 7 ends on screen 11, drawEffects checks whether any bar is still 0.
     */
    public byte[] barLevels = new byte[3];
    /**
     * One row per cell. Column 0 holds the cell's own index while a unit sits there and -1
     * otherwise. Columns 1 to 3 hold the type, the countdown and a copied stat, and 4 to 6 hold
     * the three piece values. Each of the four sprite groups uses column 7 + g for its flag, 11 +
     * g for its body frame, and 15 + g and 19 + g for its sub-frames.
     */
    public short[][] slots;
  /**
   * The unit waiting to be placed, using the column layout of slots shifted one to the right. [0]
   * is 1 while a unit is present and -1 when empty, and [1] gets the row once placed. [2] is the
   * type, [3] the preview countdown, [5] to [7] the pieces, and from [8] on the four sprite
   * groups.
   */
  public short[] activeUnit;
    /**
     * Type of the next unit, rolled one spawn ahead. updateState(1) can then time the wait from
     * that type's unitStats column 5 before the unit exists.
     */
    private byte unitType;
  /**
   * While 0, render runs the spawn timer. updateState(1) sets -1 when a unit spawns. It returns to
   * 0 when the unit is placed, when a type 1 to 7 unit times out in drawTarget, or when phase 6
   * clears it. populateSlots(2) does nothing while it is -1.
   */
  private byte roundState;

  public MiniGame(GameCanvas game) {
        slots = new short[11][23];
    activeUnit = new short[26];
    this.game = game;
    // game.stats[4] must be set before any lookup into levelConfigs, including the ones inside
    // populateSlots and rollSpawnType below.
    game.stats[4] = game.dayTiers[game.dayIndex + 3];
    // drawStateSprites writes the pixel offset of the selected cell here and drawCleanEffects
    // reads it, so the array must exist before the first frame.
    game.shiftXY = new short[2];
    // resetGrids replaces slots with the 6-row grid used from here on and sets every column to -1.
    // It must run before populateSlots(1), which writes only columns 0 to 6, so the group columns
    // and unused rows read as empty.
    resetGrids();
    loadImages();
    // Fills the first levelConfigs[level][0] rows with pieces but leaves their column 0 at -1.
    // Those cells start with pieces and no unit: drawGrid draws them, drawSlotSprites skips them,
    // and updateState(2) treats them as taken until they are cleaned.
    populateSlots(1);
    if (game.playMode == 3) {
      tablesLeft = 5;
    } else {
            tablesLeft = levelConfigs[game.stats[4]][20];
    }
    game.score = 0;
        // The first upcoming type is rolled last, after the level and the grid are ready.
        // populateSlots(2) uses it for the first spawn once the timer reaches that type's wait.
        unitType = levelConfigs[game.stats[4]][rollSpawnType() + 3];
  }
  
  /**
   * -1 is the empty marker tested throughout: slots[row][0], the group flags from column 7,
   * activeUnit[0], and pieces 4 to 6 in the free-row test. A fresh 6x23 array is allocated, so any
   * earlier grid is dropped.
   */
  private void resetGrids() {
        slots = new short[6][23];
        for (byte row = 0; row < 6; row++) {
            for (byte column = 0; column < 23; column++) {
        slots[row][column] = -1;
      }
    }
        for (byte column = 0; column < 26; column++) {
      activeUnit[column] = -1;
    }
        for (byte bar = 0; bar < 3; bar++) {
            barLevels[bar] = 0;
        }
  }
  
  /**
   * Process 1 seeds the starting rows. Process 2 builds the next arriving unit in activeUnit from
   * unitType. Any other value does nothing.
   */
  private void populateSlots(int process) {
        switch (process) {
      case 1:
                byte done = 0;
                byte filled = 0;
                // Rolls until the level's row count is filled. A roll that maps to type 8 is
                // dropped and rolled again, so type 8 never starts in a row.
                while (done == 0) {
                    byte band = rollSpawnType();
                    // Example on level 0: a roll of 45 lands in band 2 (above 30, at most 60), and
                    // column 5 gives type 2. The row gets countdown 50, column 3 set to 20, and
                    // three pieces, each from game.random(2, 4).
                    if (levelConfigs[game.stats[4]][band + 3] != 8) {
                        slots[filled][0] = -1;
                        slots[filled][1] = levelConfigs[game.stats[4]][band + 3];
                        slots[filled][2] = unitStats[slots[filled][1] - 1][0];
                        slots[filled][3] = unitStats[slots[filled][1] - 1][1];
                        // Each piece is drawn separately, so one row's three pieces can differ.
                        // Columns 2 and 3 of unitStats never exceed 10, which matches the highest
                        // range that drawGrid draws.
                        slots[filled][4] = (byte) game.random(unitStats[slots[filled][1] - 1][2], unitStats[slots[filled][1] - 1][3]);
                        slots[filled][5] = (byte) game.random(unitStats[slots[filled][1] - 1][2], unitStats[slots[filled][1] - 1][3]);
                        slots[filled][6] = (byte) game.random(unitStats[slots[filled][1] - 1][2], unitStats[slots[filled][1] - 1][3]);
                        filled++;
                    }
                    if (filled >= levelConfigs[game.stats[4]][0]) {
                        done = 1;
          }
        }
        break;
      case 2:
        // updateState(1) calls this while roundState is still 0 and sets -1 right after. Each
        // spawn therefore builds activeUnit once, and further calls during the same round are
        // ignored.
        if (roundState != -1) {
                    rollSpawnType();
          // Setting activeUnit[0] makes the unit visible to drawTarget and to the placement check
          // in render. activeUnit[1] stays -1 until updateState(2) picks a row.
          activeUnit[0] = 1;
                    activeUnit[2] = unitType;
          activeUnit[3] = unitStats[activeUnit[2] - 1][0];
          activeUnit[4] = unitStats[activeUnit[2] - 1][1];
                    activeUnit[5] = (byte) game.random(unitStats[activeUnit[2] - 1][2], unitStats[activeUnit[2] - 1][3]);
                    activeUnit[6] = (byte) game.random(unitStats[activeUnit[2] - 1][2], unitStats[activeUnit[2] - 1][3]);
                    activeUnit[7] = (byte) game.random(unitStats[activeUnit[2] - 1][2], unitStats[activeUnit[2] - 1][3]);
                    // The type sets how many sprite groups the unit shows: one for types 1 and 2,
                    // two for 3 to 5, three for type 6 and four for type 7. Type 8 gets none,
                    // because drawTarget draws it with its own images.
                    switch (activeUnit[2]) {
            case 1:
            case 2:
              animateSlot(0, 2);
              break;
            case 3:
            case 4:
            case 5:
              for (byte num = 0; num < 2; num++) {
                animateSlot(0, 2);
              }
              break;
            case 6:
              for (byte num = 0; num < 3; num++) {
                animateSlot(0, 2);
              }
              break;
            case 7:
              for (byte num = 0; num < 4; num++) {
                animateSlot(0, 2);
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
  }
  
  /**
   * Set 1 writes slot row `row` starting at column 7. Set 2 writes activeUnit starting at
   * column 8, which is one higher to match activeUnit's shifted layout. `group` picks the group 0..3.
   * Type 1 uses frames 4..7 with one sub-frame, and type 2 uses frames 0..3 with two sub-frames.
   */
  private void setSlotSprite(int set, int type, int row, int group) {
        switch (set) {
      case 1:
        switch (type) {
          case 1:
                        slots[row][group + 7] = 1;
                        // The sub-frame in column 15 + group selects a 10-pixel cell of
                        // guests[0][1] in drawSlotSprites and drawTarget.
                        slots[row][group + 11] = (byte) game.random(4, 7);
                        slots[row][group + 15] = (byte) game.random(0, 5);
            break;
          case 2:
                        slots[row][group + 7] = 1;
                        // Lower-line bodies use frames 0 to 3. Their column 15 sub-frame also
                        // selects a 12-pixel cell of guests[0][2].
                        slots[row][group + 11] = (byte) game.random(0, 3);
                        slots[row][group + 15] = (byte) game.random(0, 5);
                        slots[row][group + 19] = (byte) game.random(0, 5);
            break;
                    default:
                        break;
        }
        break;
      case 2:
        switch (type) {
          case 1:
                        activeUnit[group + 8] = 1;
                        activeUnit[group + 12] = (byte) game.random(4, 7);
                        activeUnit[group + 16] = (byte) game.random(0, 5);
            break;
          case 2:
                        activeUnit[group + 8] = 1;
                        activeUnit[group + 12] = (byte) game.random(0, 3);
                        activeUnit[group + 16] = (byte) game.random(0, 5);
                        activeUnit[group + 20] = (byte) game.random(0, 5);
            break;
                    default:
                        break;
        }
        break;
            default:
                break;
    }
  }
  
  // Maps a 0..100 roll onto the level's cumulative spawn thresholds (columns 12 to 19).
  private byte rollSpawnType() {
        int spawnType = 0;
        // Each band is the range from the previous threshold (exclusive) to its own threshold
        // (inclusive), and band 1 also takes 0. A roll equal to a threshold falls in the lower
        // band: on level 0 (30, 60, 80, 90, 100), 60 is band 2 and 61 is band 3. Unused bands hold
        // 0, and a previous threshold below the roll with the roll at most 0 can never both hold,
        // so those bands never match.
        byte roll = (byte) game.random(0, 100);
        if (roll >= 0 && levelConfigs[game.stats[4]][12] >= roll) {
            spawnType = 1;
        } else {
            if (levelConfigs[game.stats[4]][12] < roll
                    && roll <= levelConfigs[game.stats[4]][13]) {
                spawnType = 2;
            } else {
                if (levelConfigs[game.stats[4]][13] < roll
                        && roll <= levelConfigs[game.stats[4]][14]) {
                    spawnType = 3;
                } else {
                    if (levelConfigs[game.stats[4]][14] < roll
                            && roll <= levelConfigs[game.stats[4]][15]) {
                        spawnType = 4;
                    } else {
                        if (levelConfigs[game.stats[4]][15] < roll
                                && roll <= levelConfigs[game.stats[4]][16]) {
                            spawnType = 5;
                        } else {
                            if (levelConfigs[game.stats[4]][16] < roll
                                    && roll <= levelConfigs[game.stats[4]][17]) {
                                spawnType = 6;
                            } else {
                                if (levelConfigs[game.stats[4]][17] < roll
                                        && roll <= levelConfigs[game.stats[4]][18]) {
                                    spawnType = 7;
                                } else {
                                    if (levelConfigs[game.stats[4]][18] < roll
                                            && roll <= levelConfigs[game.stats[4]][19]) {
                                        spawnType = 8;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return (byte) spawnType;
    }
    
    /**
     * Fills one sprite group of activeUnit per call. Types 1 and 2 get a random upper group with
     * frames 4 to 7. For types 3 to 6, step alternates an upper group with frames 4 to 7 and a
     * lower group with frames 0 to 3. Type 7 fills groups 0 to 3 in order.
     */
    private void animateSlot(int character, int number) {
        switch (activeUnit[2]) {
      case 1:
      case 2:
                setSlotSprite(2, 1, 0, (byte) game.random(0, 1));
        break;
      case 3:
      case 4:
      case 5:
          switch (step) {
                    case 0:
                        step++;
                setSlotSprite(2, 1, 0, (byte) game.random(0, 1));
            break;
                    case 1:
                        step = 0;
                        setSlotSprite(2, 2, 0, (byte) game.random(2, 3));
            break;
                    default:
                        break;
        }
        break;
            case 6:
          switch (step) {
                    case 0:
                setSlotSprite(2, 1, 0, (byte) game.random(0, 1));
                        step++;
            break;
                    case 1:
                        setSlotSprite(2, 2, 0, (byte) game.random(2, 3));
                        step++;
            break;
                    case 2:
                        // The third group of type 6 goes to whichever upper or lower group is
                        // still free. activeUnit[8] is the flag of group 0 and activeUnit[10] the
                        // flag of group 2, so if group 0 is already used, group 1 is picked.
                        if (game.random(0, 1) == 0) {
                            setSlotSprite(2, 1, 0, activeUnit[8] == 1 ? 1 : 0);
            } else {
                            setSlotSprite(2, 2, 0, activeUnit[10] == 1 ? 3 : 2);
                        }
                        step = 0;
              break;
          }
        break;
            case 7:
          switch (step) {
                    case 0:
                    case 1:
                        // Here step doubles as the group index: steps 0 and 1 fill groups 0 and 1
                        // with upper frames, and steps 2 and 3 fill groups 2 and 3 with lower
                        // frames.
                        setSlotSprite(2, 1, 0, step);
                        step++;
              break;
                    case 2:
                    case 3:
                        setSlotSprite(2, 2, 0, step);
                        step++;
                        if (step == 4) {
                step = 0;
            }
              break;
          }
                default:
                    break;
    }
  }
  
  /**
   * Action 1 counts frames until the next spawn. Action 2 tries to place the active unit
   * into a free row.
   */
  private void updateState(int action) {
        switch (action) {
      case 1:
                // Example: for unitType 1, column 5 is 40, so the unit spawns on the 40th counted
                // frame. Type 8's wait of 1 makes it spawn on the first counted frame.
                spawnTimer++;
                if (unitStats[unitType - 1][5] <= spawnTimer) {
                    spawnTimer = 0;
          // render calls this before its placement block, so setting pending here makes render try
          // to place the new unit later in the same render call.
          pending = 1;
          populateSlots(2);
                    unitType = levelConfigs[game.stats[4]][rollSpawnType() + 3];
          roundState = -1;
        }
        break;
      case 2:
        // Type 8 is never copied into a row, and drawTarget runs no countdown for it. In this
        // class only phase 6 removes it.
        if (activeUnit[2] != 8) {
          byte occupied = 0;
                    // The occupied count looks only at column 0, which prefilled piece rows leave
                    // at -1. The stricter search below also needs pieces 4 to 6 at -1, so a row
                    // qualifies only if drawCleanEffects wiped all its columns or it was never
                    // filled.
                    for (byte num = 0; num < levelConfigs[game.stats[4]][0]; num++) {
            if (slots[num][0] != -1) {
              occupied++;
            }
          }
                    boolean hasFreeRow = occupied < levelConfigs[game.stats[4]][0];
          if (hasFreeRow == true) {
                        byte freeRow = -1;
                        for (byte row = 0; row < levelConfigs[game.stats[4]][0]; row++) {
                            // The cell in game.selectedSlot is excluded, so a unit never lands in
                            // the cell that is currently selected.
                            if (slots[row][0] == -1 && slots[row][4] == -1 && slots[row][5] == -1
                                    && slots[row][6] == -1
                                    && game.selectedSlot != row) {
                                freeRow = row;
                break;
              }
            }
                        // If no row qualifies, pending stays 0 because render cleared it before
                        // this call. The unit then waits in the preview until drawCleanEffects
                        // sets pending after emptying a cell, or until it runs out or is cleared.
                        if (freeRow != -1) {
                            if (freeRow != game.selectedSlot) {
                                activeUnit[1] = freeRow;
                                // Copies activeUnit[1..23] into columns 1..22 and writes the row
                                // index into column 0. That index marks the row occupied for
                                // drawSlotSprites and for the countdown in render.
                                for (byte num = 0; num < 23; num++) {
                                    slots[freeRow][num] = (num == 0) ? freeRow : activeUnit[num + 1];
                                }
                                // The countdown restarts at the type's full value, so time spent
                                // waiting in the preview does not shorten the stay in the row. For
                                // example, a type 3 unit always gets 70 frames.
                                slots[freeRow][2] = unitStats[slots[freeRow][1] - 1][0];
                                // Clearing activeUnit and setting roundState to 0 let the spawn
                                // timer start counting for the next unit on the following frame.
                                for (byte column = 0; column < 26; column++) {
                  activeUnit[column] = -1;
                }
              roundState = 0;
              return;
                            }
                            pending = 1;
          }
        }
      }
                break;
            default:
                break;
    }
  }
  
  /**
   * Phase 7 plays a timed effect at bar position game.selectedSlot - 6, in 33-pixel steps that match the
   * spacing used by drawBars. For example, cell 7 draws 33 pixels right of cell 6.
   */
  public final void drawEffects(Graphics g) {
        switch (phase) {
      case 7:
        // From a start of 0, frames 1 to 4 fall to the default case. Frames 5 to 7 draw the
        // character at its fixed spot plus one stage of the bar effect, and frame 8 draws the last
        // stage and ends phase 7.
        frameCounter++;
        if (frameCounter >= 5 && frameCounter <= 7) {
                    game.drawImageClipped(g, game.icons[0], 141, 26 + game.frameToggle, 17, 33, -161 - game.frameToggle * 17, 26 + game.frameToggle);
                    game.drawImageClipped(g, game.icons[0], 128 + game.frameToggle, 1, 32, 30, 128 + game.frameToggle, 1);
                    game.drawImageClipped(g, game.icons[1], 152 + game.frameToggle, 19, 4, 5, 152 + game.frameToggle, 19);
        }
        switch (frameCounter) {
          case 5:
                        game.drawImageClipped(g, game.images[26], 81 + (game.selectedSlot - 6) * 33, 250, 13, 16, 65 + (game.selectedSlot - 6) * 33, 250);
            break;
          case 6:
                        game.drawImageClipped(g, game.images[26], 79 + (game.selectedSlot - 6) * 33, 248, 16, 16, 79 + (game.selectedSlot - 6) * 33, 248);
            break;
          case 7:
            // With targetIndex -1, the image x is 70 instead of 79, so the clip shows the second
            // 9-pixel frame of images[27] next to the number 1. Other values show the first frame
            // and the spriteIds entry.
            if (targetIndex != -1) {
                            game.drawImageClipped(g, game.images[27], 79 + (game.selectedSlot - 6) * 33, 249, 9, 9, 79 + (game.selectedSlot - 6) * 33, 249);
                            GameCanvas.drawNumber(g, game.images[38], spriteIds[targetIndex + 4], 86 + (game.selectedSlot - 6) * 33, 248, 9, 11);
            } else {
                            game.drawImageClipped(g, game.images[27], 79 + (game.selectedSlot - 6) * 33, 249, 9, 9, 70 + (game.selectedSlot - 6) * 33, 249);
                            GameCanvas.drawNumber(g, game.images[38], 1, 86 + (game.selectedSlot - 6) * 33, 248, 9, 11);
            }
            break;
          case 8:
            if (targetIndex != -1) {
                            game.drawImageClipped(g, game.images[27], 79 + (game.selectedSlot - 6) * 33, 249, 9, 9, 79 + (game.selectedSlot - 6) * 33, 249);
                            GameCanvas.drawNumber(g, game.images[38], spriteIds[targetIndex + 4], 86 + (game.selectedSlot - 6) * 33, 248, 9, 11);
            } else {
                            game.drawImageClipped(g, game.images[27], 79 + (game.selectedSlot - 6) * 33, 249, 9, 9, 70 + (game.selectedSlot - 6) * 33, 249);
                            GameCanvas.drawNumber(g, game.images[38], 1, 86 + (game.selectedSlot - 6) * 33, 248, 9, 11);
            }
            // The counters and phase are reset before the screen-11 block, so the drawStateSprites
            // call there draws phase 0 in this same frame.
            frameCounter = 0;
            phase = 0;
            targetIndex = 0;
            if (game.screenId == 11) {
              if (barLevels[0] == 0 || barLevels[1] == 0 || barLevels[2] == 0) {
                game.drawMode = 0;
                selected = -1;
                TextRenderer.startIndex = 0;
                TextRenderer.breakIndex = 0;
                game.sound.play(213, true);
              }
                            drawStateSprites(g);
            }
            break;
          default:
                        // Frames 1 to 4 show one of two 35-pixel frames of icons[3] at the bar,
                        // chosen by game.frameToggle.
                        game.drawImageClipped(g, game.icons[3], 73 + (game.selectedSlot - 6) * 33, 237 - game.frameToggle, 35, 58, 73 + (game.selectedSlot - 6) * 33 - game.frameToggle * 35, 237 - game.frameToggle);
                        if (frameCounter >= 104) {
              frameCounter = 0;
              phase = 0;
              targetIndex = 0;
            }
            break;
        }
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
        break;
            default:
                break;
    }
  }
  
  /**
   * This is the per-frame entry. Draw order decides layering, so each back row of units comes
   * before its props and front pieces. The timers also advance here, and only while game.state
   * and game.popupId are 0.
   */
  public final void render(Graphics g) {
    // tablesLeft reaching 0 and a game.score of 600 both leave for screen 35. Drawing still continues
    // for this frame.
    if (0 >= tablesLeft) {
      game.busyFlag = 1;
      game.toggle = 0;
      game.activityCode = 35;
      game.loadScreen(35);
    }
    // game.score grows by 1 per unpaused frame, so it acts as the round clock, and 600 frames end
    // the round. The 30 that drawTarget adds when a unit times out moves that end 30 frames
    // closer.
    if (game.state == 0 && game.popupId == 0) {
      game.score += 1;
      if (game.score >= 600) {
        game.toggle = 0;
        game.busyFlag = 1;
        game.activityCode = 35;
        game.loadScreen(35);
      }
    }
        // The bar effect is drawn first, so the rows, units and bars drawn later can overlap it.
        drawEffects(g);
    // drawSlotSprites(g, firstGroup, endGroup, scale, firstRow, endRow) is called as columns 0-1 for rows 0-2,
    // then the grid, then columns 2-3. The same pattern then repeats for rows 3-5.
    drawSlotSprites(g, 0, 2, 1, 0, 3);
        for (byte num = 0; num < 3; num++) {
            // Back images for cells 0 to 2 are drawn at x 23 + 71n, the same 71-pixel cell step
            // the slot drawing uses. They go between the upper-line units and the pieces from
            // drawGrid.
            g.drawImage(game.images[0], 23 + num * 71, 81, 20);
    }
    drawGrid(g, 0, 3);
    drawSlotSprites(g, 2, 4, 0, 0, 3);
        // images[1] goes twice per cell, at x 27 and 53, which match layoutOffsets[0] and [1]. It
        // is drawn after the pieces and before the lower-line units.
        for (byte num = 0; num < 3; num++) {
            g.drawImage(game.images[1], 27 + num * 71, 119, 20);
            g.drawImage(game.images[1], 53 + num * 71, 119, 20);
    }
    // Rows 3 to 5 repeat the same stack 77 pixels lower: 81 + 77 = 158 and 119 + 77 = 196.
    drawSlotSprites(g, 0, 2, 1, 3, 6);
        for (byte num = 0; num < 3; num++) {
            g.drawImage(game.images[0], 23 + num * 71, 158, 20);
    }
    drawGrid(g, 3, 6);
    drawSlotSprites(g, 2, 4, 0, 3, 6);
        for (byte num = 0; num < 3; num++) {
            g.drawImage(game.images[1], 27 + num * 71, 196, 20);
            g.drawImage(game.images[1], 53 + num * 71, 196, 20);
            // images[33] marks the lower cells the level does not use. Level 0 fills 3 rows, so
            // cells 3 to 5 all get it. Level 1 fills 4, so only cells 4 and 5 get it. Level 2 uses
            // all six and gets none.
            if (game.stats[4] == 0) {
                g.drawImage(game.images[33], 34 + num * 71, 154, 20);
            } else {
                if (game.stats[4] == 1 && num != 0) {
                    g.drawImage(game.images[33], 34 + num * 71, 154, 20);
                }
            }
    }
        // drawTarget runs before the spawn check. If a unit timed out this frame, roundState is
        // already 0 again and the spawn timer counts in this same frame.
        drawTarget(g);
        drawStateSprites(g);
    // A new spawn is only timed while no unit is active (roundState 0) and game.score is below
    // 600.
    if (game.score < 600 && game.state == 0 && game.popupId == 0 && roundState == 0) {
      updateState(1);
    }
        drawBars(g);
    if (game.state == 0 && game.popupId == 0) {
            // Each occupied row's countdown drops by one per unpaused frame; a type 1 unit placed
            // with 40 leaves 40 frames later. At 0 only columns 0 to 2 return to -1. The pieces
            // and group columns stay, so drawGrid keeps showing the pieces and the row is not free
            // until cleaned.
            for (byte row = 0; row < slots.length; row++) {
                if (slots[row][0] != -1) {
                    slots[row][2]--;
                    if (slots[row][2] <= 0) {
                        slots[row][0] = -1;
                        slots[row][1] = -1;
                        slots[row][2] = -1;
        }
      }
    }
    }
    // render clears pending before calling updateState(2), so one request gives one attempt and a
    // failed attempt is not repeated on every frame.
    if (game.state == 0 && game.popupId == 0 && activeUnit[0] != -1) {
      if (pending == 1) {
        pending = 0;
        updateState(2);
      }
    }
    
        // drawCleanEffects runs after drawStateSprites, so game.shiftXY holds the cell offset that
        // drawStateSprites computed last. It is drawn over everything except the score bar.
        drawCleanEffects(g);
        game.drawScoreBar(g, 1);
  }
  
  /**
   * This starts once effectTimer is set above 0 and counts up each frame. Values 1..49 play one
   * effect, and at 9 the cell is emptied and tablesLeft drops by one. Values from 50 play another effect,
   * and at 54 the flag for [cell][selected] is set. In both cases, game.selectedSlot and selected must be
   * valid indices when the end is reached.
   */
  public final void drawCleanEffects(Graphics g) {
    if (effectTimer > 0) {
      effectTimer++;
            if (effectTimer >= 1 && effectTimer <= 49) {
                // Every position adds game.shiftXY, so the effect follows the same cell-to-pixel
                // mapping as the character. game.frameToggle switches between two arrangements of
                // images 34 to 36.
                g.drawImage(game.images[13], 21 + game.shiftXY[0], 85 + game.shiftXY[1] + game.frameToggle, 20);
        if (game.frameToggle == 0) {
                    g.drawImage(game.images[34], 38 + game.shiftXY[0], 76 + game.shiftXY[1], 20);
                    g.drawImage(game.images[35], 13 + game.shiftXY[0], 90 + game.shiftXY[1], 20);
                    g.drawImage(game.images[35], 14 + game.shiftXY[0], 101 + game.shiftXY[1], 20);
                    g.drawImage(game.images[35], 54 + game.shiftXY[0], 102 + game.shiftXY[1], 20);
                    g.drawImage(game.images[36], 22 + game.shiftXY[0], 106 + game.shiftXY[1], 20);
        } else {
                    g.drawImage(game.images[34], 9 + game.shiftXY[0], 99 + game.shiftXY[1], 20);
                    g.drawImage(game.images[35], 35 + game.shiftXY[0], 78 + game.shiftXY[1], 20);
                    g.drawImage(game.images[35], 20 + game.shiftXY[0], 104 + game.shiftXY[1], 20);
                    g.drawImage(game.images[36], 11 + game.shiftXY[0], 92 + game.shiftXY[1], 20);
                    g.drawImage(game.images[36], 29 + game.shiftXY[0], 96 + game.shiftXY[1], 20);
                    g.drawImage(game.images[36], 56 + game.shiftXY[0], 99 + game.shiftXY[1], 20);
        }
        // Wiping all 23 columns to -1 is what lets the row pass the free-row test in
        // updateState(2). With a start of 1, this happens on the eighth drawn frame, at value 9.
        if (effectTimer > 8) {
                    for (byte bar = 0; bar < 3; bar++) {
                        clearedFlags[game.selectedSlot][bar] = 0;
                    }
                    for (byte column = 0; column < 23; column++) {
            slots[game.selectedSlot][column] = -1;
          }
          frameCounter = 0;
          effectTimer = 0;
          phase = 0;
          // Lets render retry placing a waiting unit on the next frame, now that a row is free.
          pending = 1;
          // The cell is emptied before this reset, because the loops above index with game.selectedSlot.
          game.selectedSlot = -1;
          // render checks this value at the start of the next frame, so the last clean leads to
          // screen 35 one frame later.
          tablesLeft--;
        }
      } else {
        if (game.frameToggle == 0) {
                    g.drawImage(game.images[28], 15 + game.shiftXY[0], 52 + game.shiftXY[1], 20);
        }
        if (effectTimer >= 54) {
                    clearedFlags[game.selectedSlot][selected] = 1;
          if (game.screenId == 11) {
            game.drawMode = 0;
            game.sound.play(213, true);
          }
          effectTimer = 0;
        }
      }
    }
  }
  
  /**
   * Bars are placed 33 pixels apart. At 14 or more the full images are drawn with a two-frame
   * animation driven by game.frameToggle. Below that, the bar's image is only highlighted while
   * phase is 2 and the bar is the selected one.
   */
  public final void drawBars(Graphics g) {
        for (byte tube = 0; tube < 3; tube++) {
            if (barLevels[tube] >= 14) {
                g.drawImage(game.images[8], 75 + tube * 33, 228, 20);
                g.drawImage(game.images[24], 70 + tube * 33, 251, 20);
                game.drawImageClipped(g, game.images[25], 63 + tube * 33 - game.frameToggle, 219 + (game.frameToggle << 1), 16, 17, 63 + tube * 33 - game.frameToggle, 219 + (game.frameToggle << 1));
                game.drawImageClipped(g, game.images[25], 91 + tube * 33 - game.frameToggle * 3, 249 - game.frameToggle * 3, 16, 17, 91 + tube * 33 - game.frameToggle * 3 - 16, 249 - game.frameToggle * 3);
            } else {
                if (tube == selected && phase == 2) {
                    g.drawImage(game.images[4], 77 + selected * 33, 233, 20);
        }
      }
            // The fill is clipped to barLevels pixels rising from y 266, so level 5 shows rows 261
            // to 265 and level 0 shows nothing. At exactly 13 the whole image is drawn again after
            // the clip is reset, and images[23] appears on alternate frames.
            if (barLevels[tube] <= 13) {
                g.setClip(77 + tube * 33, 266 - barLevels[tube], 20, barLevels[tube]);
                g.setClip(77 + tube * 33, 266 - barLevels[tube], 20, barLevels[tube]);
                g.drawImage(game.images[tube + 15], 77 + tube * 33, 251, 20);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                if (barLevels[tube] == 13) {
                    g.drawImage(game.images[tube + 15], 77 + tube * 33, 251, 20);
          if (game.frameToggle == 1) {
                        g.drawImage(game.images[23], 75 + tube * 33, 250, 20);
          }
        }
      }
    }
  }
  
  /**
   * Draws sprite groups firstGroup..endGroup-1 for rows firstRow..endRow-1. Cell x is row % 3 * 71 and y is row / 3
   * * 77, so row 4 sits at (71, 77). Groups 0 and 1 use the upper line and groups 2 and 3 the
   * lower line.
   */
  private void drawSlotSprites(Graphics g, int firstGroup, int endGroup, int scale, int firstRow, int endRow) {
        // The first loop draws bodies, and for upper groups it also calls drawPieces for the
        // overlays. The second loop draws the phase 5 marker images[21] after every body in the
        // range, so the marker stays on top.
        for (int row = firstRow; row < endRow; row++) {
            if (slots[row][0] != -1) {
                for (int group = firstGroup; group < endGroup; group++) {
                    // Only rows with a unit (column 0 set) and groups whose flag at column 7 +
                    // group is set are drawn. Rows that hold only pieces are skipped.
                    if (slots[row][group + 7] != -1) {
            switch (group) {
              case 0:
              case 1:
                                // render passes scale 1 for the upper groups, which adds the
                                // guests[0][1] sub-frame under the body. The lower-group case
                                // draws its own sub-frames in every call.
                                switch (scale) {
                  case 1:
                                        game.drawImageClipped(g, game.guests[0][1], layoutOffsets[group] + 2 + (group << 1) + row % 3 * 71, layoutOffsets[2] + 6 + row / 3 * 77, 10, 7, layoutOffsets[group] + 2 - slots[row][group + 15] * 10 + (group << 1) + row % 3 * 71, layoutOffsets[2] + 6 + row / 3 * 77);
                    break;
                }
                                // The clip box is one frame wide (spriteWidths[f] by 29) at the
                                // anchor plus spriteOffsets[f]. The image x is moved left by
                                // spriteWidths[8 + f], the start of frame f in the strip, so only
                                // that frame shows. For frame 4 the width is 33 and the start is
                                // 119.
                                game.drawImageClipped(g, game.guests[0][0], layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77, spriteWidths[slots[row][group + 11]], 29, layoutOffsets[group] - spriteWidths[8 + slots[row][group + 11]] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77);
                                g.drawImage(game.guests[0][3], layoutOffsets[group] - 1 + row % 3 * 71, layoutOffsets[2] + 5 + row / 3 * 77, 20);
                                g.drawImage(game.guests[0][3], layoutOffsets[group] + 10 + row % 3 * 71, layoutOffsets[2] + 5 + row / 3 * 77, 20);
                // In phase 5 the selected row draws guests[0][11] in place of the drawPieces
                // overlays. Its x offset into that strip is 0, 16, 31 or 46 for body frames 4 to
                // 7.
                switch (phase) {
                  case 5:
                    if (game.selectedSlot == row) {
                      switch (slots[row][group + 11]) {
                        case 4:
                                                    game.drawImageClipped(g, game.guests[0][11], layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 5, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 13, 15, 9, layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 5, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 13);
                          break;
                        case 5:
                                                    game.drawImageClipped(g, game.guests[0][11], layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 7, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 14, 14, 9, layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 7 - 16, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 14);
                          break;
                        case 6:
                                                    game.drawImageClipped(g, game.guests[0][11], layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 9, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 16, 14, 9, layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 9 - 31, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 16);
                          break;
                        case 7:
                                                    game.drawImageClipped(g, game.guests[0][11], layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 9, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 15, 14, 9, layoutOffsets[group] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71 + 9 - 46, layoutOffsets[2] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77 + 15);
                          break;
                      }
                    } else {
                                            // drawPieces walks the whole row and group range
                                            // itself and skips the selected row, so unselected
                                            // rows keep their overlays during phase 5.
                                            drawPieces(g, firstGroup, endGroup, firstRow, endRow);
                    }
                    break;
                  default:
                                        drawPieces(g, firstGroup, endGroup, firstRow, endRow);
                    break;
                }
                break;
              case 2:
              case 3:
                                // group / 3 maps group 2 to layoutOffsets[0] and group 3 to
                                // layoutOffsets[1]. This reuses the upper x positions on the lower
                                // line.
                                game.drawImageClipped(g, game.guests[0][1], layoutOffsets[group / 3] + 3 + row % 3 * 71, layoutOffsets[3] + 8 + row / 3 * 77, 10, 7, layoutOffsets[group / 3] + 3 - slots[row][group + 15] * 10 + row % 3 * 71, layoutOffsets[3] + 8 + row / 3 * 77);
                                game.drawImageClipped(g, game.guests[0][2], layoutOffsets[group / 3] + 2 + row % 3 * 71, layoutOffsets[3] + 14 + row / 3 * 77, 12, 3, layoutOffsets[group / 3] + 2 - slots[row][group + 15] * 12 + row % 3 * 71, layoutOffsets[3] + 14 + row / 3 * 77);
                                game.drawImageClipped(g, game.guests[0][0], layoutOffsets[group / 3] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71, layoutOffsets[3] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77, spriteWidths[slots[row][group + 11]], 29, layoutOffsets[group / 3] - spriteWidths[8 + slots[row][group + 11]] + spriteOffsets[slots[row][group + 11]][0] + row % 3 * 71, layoutOffsets[3] + spriteOffsets[slots[row][group + 11]][1] + row / 3 * 77);
                break;
            }
          }
        }
      }
    }
        for (int row = firstRow; row < endRow; row++) {
            if (slots[row][0] != -1) {
                for (int group = firstGroup; group < endGroup; group++) {
                    if (slots[row][group + 7] != -1) {
            switch (group) {
              case 0:
              case 1:
                switch (phase) {
                  case 5:
                    if (game.selectedSlot == row) {
                                            g.drawImage(game.images[21], layoutOffsets[group] + row % 3 * 71 + 12, layoutOffsets[2] + row / 3 * 77 - 18, 20);
                    }
                    break;
                }
                break;
            }
          }
        }
      }
    }
  }
  
  /**
   * Draws the character for the current phase. Phases 2, 3, 4 and 5 run for 4 frames and then
   * return to phase 1 or 0. Phase 5 also releases game.selectedSlot, and phase 6 clears the active unit
   * and allows the next spawn.
   */
  public final void drawStateSprites(Graphics g) {
        switch (phase) {
      case 0:
        // On screen 11, phase 0 picks a held pose from selected, and -1 gives the idle animation.
        // On other screens it always draws the idle animation.
        if (game.screenId == 11) {
          switch (selected) {
            case -1:
                            // The idle animation has two frames 17 pixels apart in icons[0],
                            // chosen by game.frameToggle. drawEffects and phase 3 use the same
                            // call pattern at this spot.
                            game.drawImageClipped(g, game.icons[0], 141, 26 + game.frameToggle, 17, 33, -161 - game.frameToggle * 17, 26 + game.frameToggle);
                            game.drawImageClipped(g, game.icons[0], 128 + game.frameToggle, 1, 32, 30, 128 + game.frameToggle, 1);
                            game.drawImageClipped(g, game.icons[1], 152 + game.frameToggle, 19, 4, 5, 152 + game.frameToggle, 19);
              break;
            case 0:
                            game.drawImageClipped(g, game.icons[0], 141, 26, 34, 32, 76, 26);
                            game.drawImageClipped(g, game.icons[0], 132, 1, 32, 30, 132, 1);
                            game.drawImageClipped(g, game.icons[1], 156, 19, 4, 5, 156, 19);
              break;
            case 1:
                            game.drawImageClipped(g, game.icons[0], 141, 26, 26, 31, 10, 26);
                            game.drawImageClipped(g, game.icons[0], 134, 0, 32, 29, 134, 0);
                            game.drawImageClipped(g, game.icons[1], 158, 17, 4, 5, 158, 17);
              break;
            case 2:
                            game.drawImageClipped(g, game.icons[0], 141, 26, 40, 37, -46, 26);
                            game.drawImageClipped(g, game.icons[0], 138, 6, 32, 30, 138, 6);
                            game.drawImageClipped(g, game.icons[1], 162, 25, 4, 5, 162, 25);
              break;
                        default:
                            break;
                    }
                } else {
                    game.drawImageClipped(g, game.icons[0], 141, 26 + game.frameToggle, 17, 33, -161 - game.frameToggle * 17, 26 + game.frameToggle);
                    game.drawImageClipped(g, game.icons[0], 128 + game.frameToggle, 1, 32, 30, 128 + game.frameToggle, 1);
                    game.drawImageClipped(g, game.icons[1], 152 + game.frameToggle, 19, 4, 5, 152 + game.frameToggle, 19);
                }
        break;
      case 1:
        // This uses the same cell-to-pixel mapping as the slot drawing, so the character lines up
        // with slot row game.selectedSlot.
        game.shiftXY[0] = (short) (game.selectedSlot % 3 * 71);
        game.shiftXY[1] = (short) (game.selectedSlot / 3 * 77);
        // A cell with no pieces left, where all three are 0 or below (-1 after cleaning), always
        // shows the idle pose, whatever selected is.
        if (slots[game.selectedSlot][4] <= 0 && slots[game.selectedSlot][5] <= 0 && slots[game.selectedSlot][6] <= 0) {
                    game.drawImageClipped(g, game.icons[0], 9 + game.shiftXY[0], 87 + game.shiftXY[1] + game.frameToggle, 17, 33, -293 + game.shiftXY[0] - game.frameToggle * 17, 87 + game.shiftXY[1] + game.frameToggle);
                    game.drawImageClipped(g, game.icons[0], -5 + game.shiftXY[0] + game.frameToggle, 63 + game.shiftXY[1], 32, 30, -5 + game.shiftXY[0] + game.frameToggle, 63 + game.shiftXY[1]);
                    game.drawImageClipped(g, game.icons[1], 19 + game.shiftXY[0] + game.frameToggle, 80 + game.shiftXY[1], 4, 5, 19 + game.shiftXY[0] + game.frameToggle, 80 + game.shiftXY[1]);
        } else {
          switch (selected) {
            case -1:
                            game.drawImageClipped(g, game.icons[0], 9 + game.shiftXY[0], 87 + game.shiftXY[1] + game.frameToggle, 17, 33, -293 + game.shiftXY[0] - game.frameToggle * 17, 87 + game.shiftXY[1] + game.frameToggle);
                            game.drawImageClipped(g, game.icons[0], -5 + game.shiftXY[0] + game.frameToggle, 63 + game.shiftXY[1], 32, 30, -5 + game.shiftXY[0] + game.frameToggle, 63 + game.shiftXY[1]);
                            game.drawImageClipped(g, game.icons[1], 19 + game.shiftXY[0] + game.frameToggle, 80 + game.shiftXY[1], 4, 5, 19 + game.shiftXY[0] + game.frameToggle, 80 + game.shiftXY[1]);
              // With selected -1, the four-frame count only wraps frameCounter back to 0, and
              // phase stays 1.
              frameCounter++;
              if (frameCounter >= 4) {
                frameCounter = 0;
                phase = 1;
              }
              break;
            case 0:
                            game.drawImageClipped(g, game.icons[0], 10 + game.shiftXY[0], 87 + game.shiftXY[1], 34, 32, -55 + game.shiftXY[0], 87 + game.shiftXY[1]);
                            game.drawImageClipped(g, game.icons[0], 1 + game.shiftXY[0], 62 + game.shiftXY[1], 32, 30, 1 + game.shiftXY[0], 62 + game.shiftXY[1]);
                            game.drawImageClipped(g, game.icons[1], 25 + game.shiftXY[0], 80 + game.shiftXY[1], 4, 5, 25 + game.shiftXY[0], 80 + game.shiftXY[1]);
              break;
            case 1:
                            game.drawImageClipped(g, game.icons[0], 5 + game.shiftXY[0], 90 + game.shiftXY[1], 26, 31, -126 + game.shiftXY[0], 90 + game.shiftXY[1]);
                            game.drawImageClipped(g, game.icons[0], -2 + game.shiftXY[0], 63 + game.shiftXY[1], 32, 30, -2 + game.shiftXY[0], 63 + game.shiftXY[1]);
                            game.drawImageClipped(g, game.icons[1], 22 + game.shiftXY[0], 81 + game.shiftXY[1], 4, 5, 22 + game.shiftXY[0], 81 + game.shiftXY[1]);
              break;
            case 2:
                            game.drawImageClipped(g, game.icons[0], 3 + game.shiftXY[0], 85 + game.shiftXY[1], 40, 37, -184 + game.shiftXY[0], 85 + game.shiftXY[1]);
                            game.drawImageClipped(g, game.icons[0], game.shiftXY[0], 65 + game.shiftXY[1], 32, 30, game.shiftXY[0], 65 + game.shiftXY[1]);
                            game.drawImageClipped(g, game.icons[1], 24 + game.shiftXY[0], 84 + game.shiftXY[1], 4, 5, 24 + game.shiftXY[0], 84 + game.shiftXY[1]);
              break;
                        default:
                            break;
          }
        }
        break;
      case 2:
        game.shiftXY[0] = (short) (game.selectedSlot % 3 * 71);
        game.shiftXY[1] = (short) (game.selectedSlot / 3 * 77);
            // Animates the pose for selected at the selected cell and returns to phase 1 after
            // four frames. With selected -1 nothing is drawn for those frames.
            switch (selected) {
          case 0:
                        game.drawImageClipped(g, game.icons[0], 10 + game.shiftXY[0], 87 + game.frameToggle + game.shiftXY[1], 34 - (game.frameToggle << 1), 32, -55 - game.frameToggle * 34 + game.shiftXY[0], 87 + game.frameToggle + game.shiftXY[1]);
                        game.drawImageClipped(g, game.icons[0], 1 + (game.frameToggle << 1) + game.shiftXY[0], 62 + game.frameToggle + game.shiftXY[1], 32, 30, 1 + (game.frameToggle << 1) + game.shiftXY[0], 62 + game.frameToggle + game.shiftXY[1]);
                        game.drawImageClipped(g, game.icons[1], 25 + game.shiftXY[0] + (game.frameToggle << 1), 80 + game.frameToggle + game.shiftXY[1], 4, 5, 25 + game.shiftXY[0] + (game.frameToggle << 1), 80 + game.frameToggle + game.shiftXY[1]);
            break;
          case 1:
                        game.drawImageClipped(g, game.icons[0], 5 + game.shiftXY[0], 90 - game.frameToggle + game.shiftXY[1], 26 + (game.frameToggle << 2), 31, -126 - game.frameToggle * 26 + game.shiftXY[0], 90 - game.frameToggle + game.shiftXY[1]);
                        game.drawImageClipped(g, game.icons[0], -2 - game.frameToggle * 3 + game.shiftXY[0], 63 - game.frameToggle + game.shiftXY[1], 32, 30, -2 - game.frameToggle * 3 + game.shiftXY[0], 63 - game.frameToggle + game.shiftXY[1]);
                        game.drawImageClipped(g, game.icons[1], 22 - game.frameToggle * 3 + game.shiftXY[0], 81 - game.frameToggle + game.shiftXY[1], 4, 5, 22 - game.frameToggle * 3 + game.shiftXY[0], 81 - game.frameToggle + game.shiftXY[1]);
            break;
          case 2:
                        game.drawImageClipped(g, game.icons[0], 3 - game.frameToggle + game.shiftXY[0], 85 - game.frameToggle + game.shiftXY[1], 40 + game.frameToggle, 37, -184 - game.frameToggle * 40 - (game.frameToggle << 1) + game.shiftXY[0], 85 - game.frameToggle + game.shiftXY[1]);
                        game.drawImageClipped(g, game.icons[0], game.frameToggle + game.shiftXY[0], 65 + game.shiftXY[1], 32, 30, game.frameToggle + game.shiftXY[0], 65 + game.shiftXY[1]);
                        game.drawImageClipped(g, game.icons[1], 24 + game.frameToggle + game.shiftXY[0], 84 + game.shiftXY[1], 4, 5, 24 + game.frameToggle + game.shiftXY[0], 84 + game.shiftXY[1]);
            break;
                    default:
                        break;
        }
        frameCounter++;
        if (frameCounter >= 4) {
          frameCounter = 0;
          phase = 1;
        }
        break;
      case 3:
                // Phases 3 and 4 play at the fixed spot rather than at a cell, and fall back to
                // phase 0 after four frames.
                game.drawImageClipped(g, game.icons[0], 141, 26 + game.frameToggle, 17, 33, -161 - game.frameToggle * 17, 26 + game.frameToggle);
                game.drawImageClipped(g, game.icons[0], 128 + game.frameToggle, 1, 32, 30, 128 + game.frameToggle, 1);
                game.drawImageClipped(g, game.images[18], 151, 18 - game.frameToggle, 7 + (game.frameToggle << 1), 9, 151 - game.frameToggle * 7, 18 - game.frameToggle);
        frameCounter++;
        if (frameCounter >= 4) {
          frameCounter = 0;
          phase = 0;
        }
        break;
      case 4:
                game.drawImageClipped(g, game.icons[0], 141, 26, 17, 33, -161, 26);
                game.drawImageClipped(g, game.icons[0], 128 + game.frameToggle * 6, 1, 32 + game.frameToggle, 30, 128 - (game.frameToggle << 5) + game.frameToggle * 6, 1);
                game.drawImageClipped(g, game.icons[2], 149 + (game.frameToggle << 2), 16 + game.frameToggle * 3, 8, 9, 149 - (game.frameToggle << 3) + (game.frameToggle << 2), 16 + game.frameToggle * 3);
                g.drawImage(game.images[20], 140, 11 + game.frameToggle * 3, 20);
        frameCounter++;
        if (frameCounter >= 4) {
          frameCounter = 0;
          phase = 0;
        }
        break;
      case 5:
        game.shiftXY[0] = (short) (game.selectedSlot % 3 * 71);
        game.shiftXY[1] = (short) (game.selectedSlot / 3 * 77);
                game.drawImageClipped(g, game.icons[0], 6 + game.shiftXY[0], 84 + game.shiftXY[1], 17, 33, -296 + game.shiftXY[0], 84 + game.shiftXY[1]);
                game.drawImageClipped(g, game.icons[0], -8 + game.frameToggle * 6 + game.shiftXY[0], 59 + game.shiftXY[1], 32 + game.frameToggle, 30, -8 - (game.frameToggle << 5) + game.frameToggle * 6 + game.shiftXY[0], 59 + game.shiftXY[1]);
                game.drawImageClipped(g, game.icons[2], 13 + (game.frameToggle << 2) + game.shiftXY[0], 74 + game.frameToggle * 3 + game.shiftXY[1], 8, 9, 13 - (game.frameToggle << 3) + (game.frameToggle << 2) + game.shiftXY[0], 74 + game.frameToggle * 3 + game.shiftXY[1]);
                g.drawImage(game.images[20], 1 + game.shiftXY[0], 70 + game.frameToggle * 3 + game.shiftXY[1], 20);
        frameCounter++;
        if (frameCounter >= 4) {
          // Until the selected cell is released here, updateState(2) will not place a unit in it.
          // drawCleanEffects is the only other method here that releases it.
          game.selectedSlot = -1;
          frameCounter = 0;
          phase = 0;
        }
        break;
      case 6:
                game.drawImageClipped(g, game.icons[0], 141, 25, 34, 33, -127, 25);
                game.drawImageClipped(g, game.icons[0], 133 + game.frameToggle, 1 + game.frameToggle, 32, 30, 133 + game.frameToggle, 1 + game.frameToggle);
                game.drawImageClipped(g, game.icons[1], 156 + game.frameToggle, 21 + game.frameToggle, 5, 5, 156 + game.frameToggle, 21 + game.frameToggle);
        frameCounter++;
        if (frameCounter >= 4) {
          frameCounter = 0;
          phase = 0;
                    // Clearing activeUnit here also removes a type 8 unit, which has no countdown
                    // of its own. The spawn check in render follows drawStateSprites, so
                    // roundState 0 lets spawning resume in the same render call.
                    for (byte column = 0; column < 26; column++) {
            activeUnit[column] = -1;
          }
          roundState = 0;
        }
        break;
    }
  }
  
  /**
   * Draws pieces from columns 4 to 6 whether or not a unit sits in the row, so pieces stay visible
   * after the unit leaves. Values 1 to 4 draw one image, 5 to 7 add a second and 8 to 10 a third;
   * 0, -1 and values above 10 draw nothing. For example, piece 1 at 6 draws images[6] at (48, 67)
   * and images[7] at (62, 80), plus the cell offset.
   */
  public final void drawGrid(Graphics g, int firstRow, int endRow) {
        for (byte row = (byte) firstRow; row < endRow; row++) {
            for (byte piece = 0; piece < 3; piece++) {
                if (slots[row][piece + 4] > 0) {
          switch (piece) {
            case 0:
                            if (slots[row][piece + 4] >= 8 && slots[row][piece + 4] <= 10) {
                                g.drawImage(game.images[5], 44 + row % 3 * 71, 89 + row / 3 * 77, 20);
                                g.drawImage(game.images[31], 32 + row % 3 * 71, 89 + row / 3 * 77, 20);
                g.drawImage(game.images[32], 39 + row % 3 * 71, 97 + row / 3 * 77, 20);
              } else {
                                if (slots[row][piece + 4] >= 5 && slots[row][piece + 4] <= 7) {
                                    g.drawImage(game.images[5], 44 + row % 3 * 71, 89 + row / 3 * 77, 20);
                  g.drawImage(game.images[31], 32 + row % 3 * 71, 89 + row / 3 * 77, 20);
                } else {
                                    if (slots[row][piece + 4] >= 1 && slots[row][piece + 4] <= 4) {
                                        g.drawImage(game.images[5], 44 + row % 3 * 71, 89 + row / 3 * 77, 20);
                    }
                  }
                }
              break;
            case 1:
                            if (slots[row][piece + 4] >= 8 && slots[row][piece + 4] <= 10) {
                                g.drawImage(game.images[6], 48 + row % 3 * 71, 67 + row / 3 * 77, 20);
                g.drawImage(game.images[7], 62 + row % 3 * 71, 80 + row / 3 * 77, 20);
                g.drawImage(game.images[7], 53 + row % 3 * 71, 86 + row / 3 * 77, 20);
              } else {
                                if (slots[row][piece + 4] >= 5 && slots[row][piece + 4] <= 7) {
                                    g.drawImage(game.images[6], 48 + row % 3 * 71, 67 + row / 3 * 77, 20);
                  g.drawImage(game.images[7], 62 + row % 3 * 71, 80 + row / 3 * 77, 20);
                } else {
                                    if (slots[row][piece + 4] >= 1 && slots[row][piece + 4] <= 4) {
                                        g.drawImage(game.images[6], 48 + row % 3 * 71, 67 + row / 3 * 77, 20);
                    }
                  }
                }
              break;
            case 2:
                            if (slots[row][piece + 4] >= 8 && slots[row][piece + 4] <= 10) {
                                g.drawImage(game.images[8], 56 + row % 3 * 71, 110 + row / 3 * 77, 20);
                g.drawImage(game.images[9], 23 + row % 3 * 71, 115 + row / 3 * 77, 20);
                g.drawImage(game.images[10], 23 + row % 3 * 71, 108 + row / 3 * 77, 20);
              } else {
                                if (slots[row][piece + 4] >= 5 && slots[row][piece + 4] <= 7) {
                                    g.drawImage(game.images[8], 56 + row % 3 * 71, 110 + row / 3 * 77, 20);
                  g.drawImage(game.images[9], 23 + row % 3 * 71, 115 + row / 3 * 77, 20);
                } else {
                                    if (slots[row][piece + 4] >= 1 && slots[row][piece + 4] <= 4) {
                                        g.drawImage(game.images[8], 56 + row % 3 * 71, 110 + row / 3 * 77, 20);
                    }
                  }
                }
              break;
                        default:
                            break;
          }
        }
      }
    }
  }
  
  /**
   * Draws the overlays on the upper groups 0 and 1, except in game.selectedSlot. Frames 4-7 also get a
   * pair of extra images. The parameter names stand for the group range and the row range.
   */
  private void drawPieces(Graphics g, int firstGroup, int endGroup, int firstRow, int endRow) {
        for (int row = firstRow; row < endRow; row++) {
            if (slots[row][0] != -1) {
                for (int group = firstGroup; group < endGroup; group++) {
                    if (slots[row][group + 7] != -1) {
            switch (group) {
              case 0:
              case 1:
                if (game.selectedSlot != row) {
                  // Frames 4 and 5 pair guests[0][8] with its mirrored copy [9], and frames 6 and
                  // 7 pair [6] with [7]. The second image sits 9 or 10 pixels to the right.
                  // guests[0][10] is then placed with spriteOffsets[frame][2] and [3].
                  switch (slots[row][group + 11]) {
                    case 4:
                                            g.drawImage(game.guests[0][8], layoutOffsets[group] + row % 3 * 71, layoutOffsets[2] + row / 3 * 77 - 1, 20);
                                            g.drawImage(game.guests[0][9], layoutOffsets[group] + row % 3 * 71 + 9, layoutOffsets[2] + row / 3 * 77 - 1, 20);
                      break;
                    case 5:
                                            g.drawImage(game.guests[0][8], layoutOffsets[group] + row % 3 * 71, layoutOffsets[2] + row / 3 * 77 - 1, 20);
                                            g.drawImage(game.guests[0][9], layoutOffsets[group] + row % 3 * 71 + 10, layoutOffsets[2] + row / 3 * 77 - 1, 20);
                      break;
                    case 6:
                                            g.drawImage(game.guests[0][6], layoutOffsets[group] + row % 3 * 71, layoutOffsets[2] + row / 3 * 77 - 1, 20);
                                            g.drawImage(game.guests[0][7], layoutOffsets[group] + row % 3 * 71 + 9, layoutOffsets[2] + row / 3 * 77 - 1, 20);
                      break;
                    case 7:
                                            g.drawImage(game.guests[0][6], layoutOffsets[group] + row % 3 * 71 + 1, layoutOffsets[2] + row / 3 * 77 - 2, 20);
                                            g.drawImage(game.guests[0][7], layoutOffsets[group] + row % 3 * 71 + 10, layoutOffsets[2] + row / 3 * 77 - 2, 20);
                      break;
                        default:
                            break;
                  }
                  g.drawImage(game.guests[0][10], layoutOffsets[group] + row % 3 * 71 + spriteOffsets[slots[row][group + 11]][2], layoutOffsets[2] + row / 3 * 77 + spriteOffsets[slots[row][group + 11]][3], 20);
                }
                break;
                        default:
                            break;
            }
          }
        }
      }
    }
  }
  
  /**
   * Draws the waiting unit at the preview spot near x 170 and, for types 1 to 7, runs its
   * countdown. Type 8 takes its own branch and has no countdown here.
   */
  public final void drawTarget(Graphics g) {
        if (activeUnit[0] != -1) {
      if (activeUnit[2] == 8) {
                game.drawImageClipped(g, game.guests[0][4], 162, 16, 29, 31, 162 - game.frameToggle * 29, 16);
                g.drawImage(game.images[40], 165, 46, 20);
                g.drawImage(game.guests[0][5], 185, 12 + game.frameToggle, 20);
                g.drawImage(game.guests[0][5], 201, 4 - game.frameToggle, 20);
      } else {
        int i = 0;
        // Shows group 0 if its frame is set, otherwise group 1. animateSlot always fills an upper
        // group first, so every type 1 to 7 has one of the two.
        if (activeUnit[12] == -1) {
          i = 1;
        }
                game.drawImageClipped(g, game.guests[0][1], 171, 39, 10, 7, 171 - activeUnit[i + 16] * 10, 39);
                game.drawImageClipped(g, game.images[39], 171, 45, 10, 17, 171 - activeUnit[i + 16] * 10, 39);
                game.drawImageClipped(g, game.guests[0][0], 169 + spriteOffsets[activeUnit[i + 12]][0], 33 + spriteOffsets[activeUnit[i + 12]][1], spriteWidths[activeUnit[i + 12]], 29, 169 - spriteWidths[8 + activeUnit[i + 12]] + spriteOffsets[activeUnit[i + 12]][0], 33 + spriteOffsets[activeUnit[i + 12]][1]);
                g.drawImage(game.guests[0][3], 168, 38, 20);
                g.drawImage(game.guests[0][3], 179, 38, 20);
        switch (activeUnit[i + 12]) {
          case 4:
                        g.drawImage(game.guests[0][8], 169, 32, 20);
                        g.drawImage(game.guests[0][9], 178, 32, 20);
            break;
          case 5:
                        g.drawImage(game.guests[0][8], 169, 32, 20);
                        g.drawImage(game.guests[0][9], 179, 32, 20);
            break;
          case 6:
                        g.drawImage(game.guests[0][6], 169, 32, 20);
                        g.drawImage(game.guests[0][7], 178, 32, 20);
            break;
          case 7:
                        g.drawImage(game.guests[0][6], 170, 31, 20);
                        g.drawImage(game.guests[0][7], 179, 31, 20);
                    default:
                        break;
        }
                g.drawImage(game.guests[0][10], 169 + spriteOffsets[activeUnit[i + 12]][2], 33 + spriteOffsets[activeUnit[i + 12]][3], 20);
                g.drawImage(game.images[11], 176, 1, 20);
        // The indicator frame is the countdown divided by unitStats[type - 1][4]. For type 1 (40
        // and 10), values 40 down to 20 show the default frame, 19 to 10 show frame 1, and below
        // 10 frame 0.
        switch (activeUnit[3] / unitStats[activeUnit[2] - 1][4]) {
          case 0:
            if (game.frameToggle == 0) {
                            game.drawImageClipped(g, game.images[12], 179, 4, 24, 20, 98, 4);
            } else {
                            game.drawImageClipped(g, game.images[12], 179, 4, 24, 20, 74, 4);
            }
            break;
          case 1:
            if (game.frameToggle == 0) {
                            game.drawImageClipped(g, game.images[12], 179, 4, 22, 20, 141, 4);
            } else {
                            game.drawImageClipped(g, game.images[12], 179, 4, 21, 20, 119, 4);
            }
            break;
                    default:
            if (game.frameToggle == 0) {
                            game.drawImageClipped(g, game.images[12], 180, 6, 19, 18, 180, 6);
            } else {
                            game.drawImageClipped(g, game.images[12], 180, 5, 19, 18, 161, 5);
            }
            break;
        }
        if (game.state == 0 && game.popupId == 0) {
          // The countdown only runs while game.state and game.popupId are 0. When it passes below zero the
          // unit is dropped, 30 is added to game.score and spawning resumes.
          activeUnit[3]--;
          if (activeUnit[3] < 0) {
                        for (byte column = 0; column < 26; column++) {
              activeUnit[column] = -1;
            }
            game.score += 30;
            roundState = 0;
          }
        }
      }
    }
  }
  
  /**
   * Replaces the shared image arrays of game with new ones sized for this game: introImages 20,
   * images 41, guests 1x12, icons 4. The draw code indexes array positions, which differ from file
   * numbers. For example, images[num + 31] gets miniObj_0_(num + 27), so images[33] holds file 29.
   */
  private void loadImages() {
    game.paletteLoader = new PaletteImageLoader();
    game.introImages = new Image[20];
    game.introImages[0] = GameCanvas.loadImage("miniGame_1/mini_0_0");
    // Each paletteLoader.loadImage call uses the srcPalette and dstPalette set at that moment.
    // Changing only dstPalette between loads of one file gives distinct images, here
    // introImages[10] and [11] from mini_0_7.
    game.paletteLoader.srcPalette = game.readDataTable(7, 3, "paletteSRC_9");
    game.paletteLoader.dstPalette = game.readDataTable(7, 3, "paletteNEW_9");
    game.introImages[9] = GameCanvas.loadImage("miniGame_1/mini_0_7");
    game.introImages[10] = game.paletteLoader.loadImage("miniGame_1/mini_0_7", 1);
    game.paletteLoader.dstPalette = game.readDataTable(7, 3, "paletteNEW_9_1");
    game.introImages[11] = game.paletteLoader.loadImage("miniGame_1/mini_0_7", 1);
    game.introImages[14] = GameCanvas.loadImage("miniGame_1/mini_0_10");
    game.images = new Image[41];
        for (byte num = 0; num < 10; num++) {
      game.images[num + 4] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num + 4).toString());
    }
    game.images[14] = GameCanvas.loadImage("timer/timerImg_7");
    game.images[15] = GameCanvas.loadImage("miniGame_1/miniObj_0_15");
        for (byte num = 0; num < 4; num++) {
      game.introImages[num + 2] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/mini_0_").append(num + 1).toString());
      game.images[num + 18] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num + 17).toString());
    }
        for (byte num = 0; num < 3; num++) {
      game.introImages[num + 6] = GameCanvas.loadImage(new StringBuffer().append("timer/timerImg_").append(num + 4).toString());
      game.images[num + 23] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num + 21).toString());
      game.images[num + 26] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num + 24).toString());
      game.images[num + 31] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num + 27).toString());
      game.images[num + 34] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num + 30).toString());
    }
    game.paletteLoader.srcPalette = game.readDataTable(1, 3, "paletteSRC_10");
    game.paletteLoader.dstPalette = game.readDataTable(1, 3, "paletteNEW_10");
    // images[15], [16] and [17] are the same file, loaded plainly and under two destination
    // palettes. drawBars draws them as images[tube + 15], one per bar.
    game.images[16] = game.paletteLoader.loadImage("miniGame_1/miniObj_0_15", 1);
    game.paletteLoader.dstPalette = game.readDataTable(1, 3, "paletteNEW_10_1");
    game.images[17] = game.paletteLoader.loadImage("miniGame_1/miniObj_0_15", 1);
    game.guests = new Image[1][12];
        for (byte num = 0; num < 7; num++) {
      game.guests[0][num] = GameCanvas.loadImage(new StringBuffer().append("guest/user_6_").append(num).toString());
    }
    // Entries 7 and 9 load the same files as 6 and 8 through game.loadMirrorImage, giving paired variants
    // that drawPieces and drawTarget draw side by side.
    game.guests[0][7] = game.loadMirrorImage("guest/user_6_6");
    game.guests[0][8] = GameCanvas.loadImage("guest/user_6_7");
    game.guests[0][9] = game.loadMirrorImage("guest/user_6_7");
        // icons[0] holds the character strip used by every phase. icons[2] and [3] come from the
        // loop below and are used by phases 4 and 5 and by drawEffects.
        game.icons = new Image[4];
        game.icons[0] = GameCanvas.loadImage("char/cImg");
        game.icons[1] = GameCanvas.loadImage("miniGame_1/miniObj_0_16");
        for (byte num = 0; num < 2; num++) {
      game.guests[0][num + 10] = GameCanvas.loadImage(new StringBuffer().append("guest/user_6_").append(num + 8).toString());
      game.images[num + 37] = GameCanvas.loadImage(new StringBuffer().append("fontImg/numFont_").append(num + 3).toString());
      game.icons[num + 2] = GameCanvas.loadImage(new StringBuffer().append("char/cImg_").append(num + 14).toString());
      game.images[num + 29] = GameCanvas.loadImage(new StringBuffer().append("timer/timerImg_").append(num + 8).toString());
      game.images[num + 39] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num + 33).toString());
      game.images[num] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(num).toString());
      game.introImages[num + 12] = GameCanvas.loadImage(new StringBuffer().append("miniGame_1/mini_0_").append(num + 8).toString());
    }
    // game.paletteLoader and its tables are null after this method, so any later palette load
    // needs a new loader.
    game.paletteLoader.srcPalette = null;
    game.paletteLoader.dstPalette = null;
    game.paletteLoader = null;
  }
}
