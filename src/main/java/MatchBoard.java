/*
 * Runs a 6x6 matching round in which matched pieces fill the wanted items of a waiting guest, and
 * paints the board, the guest and the effects. Once moveType is set, each updateMove call advances
 * the move. The second call runs resolveMatches, which flags runs of five, four and three by
 * adding 20, and the fourth writes moveBuffer back if nothing matched. paintBoard then animates
 * flagged cells away, drops pieces with a +60 flag, refills gaps and resolves again after
 * landings. A match equal to a wanted item starts paintCharacter's collect steps, and three
 * collections serve the guest and start paintEffect and the paintBackdrop flash.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchBoard {
	GameCanvas game;

	/**
	 * One row per character, indexed by slots[0]. Columns 0..9 are x offsets added to 140 and
	 * columns 10..19 are y offsets subtracted from screenHeight, for game.guests images 0..9.
	 * Column 20 is compared with score % 9 to pick image 3 over image 2 in pose 0.
	 */
	private byte[][] charOffsets = {
		{ 0, 1, -2, -2, -5, -5, -2, -1, 0, 0, 29, 0, 38, 39, 30, 30, 30, 36, 0, 0, 5, 4, 4, 6, 7 },
		{ 0, 1, -5, -5, -8, -8, -6, -5, -14, 10, 25, 0, 38, 39, 31, 33, 29, 37, 17, 11, 4, 4, 4, 6, 7 },
		{ 1, 0, -4, -4, -7, -7, -4, -2, 0, 0, 21, 0, 30, 30, 25, 24, 23, 28, 0, 0, 8, 4, 4, 6, 7 },
		{ -2, 0, -6, -5, -7, -8, -6, -4, 0, 0, 24, 0, 33, 34, 27, 27, 27, 32, 0, 0, 0, 4, 4, 6, 7 },
		{ 5, 0, -2, -2, -4, -4, -2, 0, 5, 0, 32, 0, 40, 41, 35, 36, 34, 40, 8, 0, 3, 4, 4, 6, 7 },
		{ -1, 0, -6, -6, -4, -3, -3, -4, 0, 0, 22, 0, 39, 40, 23, 23, 23, 39, 0, 0, 7, 4, 4, 6, 7 }
	};
	/**
	 * Widths of the eight piece sprites laid side by side in one strip image; a piece value 0..7
	 * indexes this array and the two below.
	 */
	public byte[] spriteWidths = { 23, 22, 25, 23, 23, 25, 22, 22 };
	/**
	 * Start x of each piece in the strip, the running sum of spriteWidths: piece 2 starts at 45 =
	 * 23 + 22.
	 */
	public short[] spriteSourceX = { 0, 23, 45, 70, 93, 116, 141, 163 };
	/**
	 * Per-piece nudges: entry v shifts piece v right and entry v + 8 shifts it down inside its
	 * 27-pixel cell.
	 */
	public byte[] spriteOffset = { 2, 2, 1, 2, 2, 1, 2, 2, 1, 1, 2, 1, 1, 3, 2, 3 };
	/**
	 * One row per stage tier game.stats[6]. Column 0 is the guest count, columns 1..3 are the
	 * characters a round can pick, and column 7 is the refill bound passed to game.random in
	 * paintBoard.
	 */
	public byte[][] levelSetups = {
		{ 4, 0, 1, 2, -1, -1, -1, 4 },
		{ 6, 0, 1, 2, 3, 4, -1, 5 },
		{ 8, 0, 1, 2, 3, 4, 5, 7 }
	};

	/**
	 * slots[0] is the character (-1 hides it) and slots[1] its pose. slots[2..4] are the wanted
	 * items, which paintCharacter also steps through -2..-7 while collecting.
	 */
	public byte[] slots = new byte[5];
	/**
	 * Starts at -1; paintEffect sets it to 0 when an effect ends.
	 */
	public short countdown = -1;

	/**
	 * flashState[0] selects the paintBackdrop mode (1 flashes) and flashState[1] counts that
	 * flash's calls.
	 */
	private byte[] flashState = new byte[2];
	/**
	 * Cell values: -1 empty, 0..10 plain pieces, +20 or +40 when flagged by resolveMatches, 50..59
	 * when copied from savedBoard, 60 and up while falling.
	 */
	public byte[][] board;
	/**
	 * Four rows of three item ids from the initData table; loadStage and resetSlots copy one row
	 * into slots[2..4].
	 */
	public byte[][] startItems;

	/**
	 * The column or row that updateMove writes moveBuffer back into when a move finds no match.
	 */
	public byte moveColumn, moveRow;
	/**
	 * -1 means no move is running; 0 and 1 name a column move, 2 and 3 a row move.
	 */
	public byte moveType = -1;
	/**
	 * moveTimer[0] counts updateMove calls since the move started.
	 */
	public byte[] moveTimer = new byte[2];

	/**
	 * Per-cell animation step for paintBoard; 0 means idle, and each call adds one to a cell that
	 * is flagged or falling.
	 */
	private byte[][] cellSteps = new byte[6][6];
	/**
	 * A second board that loadStage(2) loads with 50 added to every cell; shiftBoard copies it
	 * into board.
	 */
	private byte[][] savedBoard = new byte[6][6];
	/**
	 * Result of the resolve on the second updateMove call, read on the fourth.
	 */
	private byte matchResult;
	/**
	 * Six values written back over moveColumn or moveRow by updateMove, then reset to -1.
	 */
	public byte[] moveBuffer = new byte[6];
	/**
	 * effectState[0] picks the images[12 + n] that paintEffect draws, -1 for none; effectState[1]
	 * counts its calls.
	 */
	public byte[] effectState = new byte[2];

	/**
	 * Drops by one per served guest; at 0 or below paintEffect switches to screen 35.
	 */
	public byte guestsLeft;
	public int hits; // resolves that found a match; GameCanvas grades a timed-out round by it
	/**
	 * Set to 1 by shiftBoard(2) and cleared when a falling piece lands; while it is set,
	 * paintBoard skips group-50 steps 1 and 2.
	 */
	public byte pendingReset;
	public byte wrappedCell;
	/**
	 * Collect animations that reached their end; three serve the guest.
	 */
	private byte collectedCount;
	/**
	 * Item id drawn during collect steps -2..-4; resolveMatches sets it and resetSlots clears it
	 * to 0.
	 */
	private byte lastMatched;

	public MatchBoard(GameCanvas gc) {
		game = gc;
		// game.stats[6] indexes levelSetups and the level file names, so game.dayTiers must yield 0..2
		// here.
		game.stats[6] = game.dayTiers[game.dayIndex + 3];

		loadImages();
		loadStage(1);
		// resetSlots draws a fresh character and item row, replacing the picks loadStage(1) just
		// made. It must come after loadStage(1), because it reads startItems, which only loadStage
		// assigns.
		resetSlots();
		game.score = 0;

		// Mode 3 always starts with 3 guests left. Otherwise guestsLeft comes from column 0 of the stage
		// row (4, 6 or 8).
		if (game.playMode == 3) {
			guestsLeft = 3;
		} else {
			guestsLeft = levelSetups[game.stats[6]][0];
		}
	}

	/**
	 * subStage 1 sets up a round: it clears slots, loads board and startItems for the tier and a
	 * random variant, and picks a character and an item row. subStage 2 loads only savedBoard, and
	 * any other value only draws the variant.
	 */
	public final void loadStage(int subStage) {
		if (subStage == 1) {
			for (byte k = 0; k < 5; k++) {
				slots[k] = -1;
			}
		}

		// Chooses which of the tier's level and initData tables are read.
		byte variant = (byte) game.random(0, 3);

		switch (subStage) {
		case 1:
			board = game.readDataTable(6, 6, "level_" + game.stats[6] + "_" + variant);
			startItems = game.readDataTable(4, 3, "initData_" + game.stats[6] + "_" + variant);
			// game.random(1, 3) picks a character from columns 1..3 of the stage's levelSetups row.
			slots[0] = levelSetups[game.stats[6]][game.random(1, 3)];
			slots[1] = 0;
			// One startItems row supplies all three wanted items, so they always come from the
			// same row.
			byte pick = (byte) game.random(0, 3);
			slots[2] = startItems[pick][0];
			slots[3] = startItems[pick][1];
			slots[4] = startItems[pick][2];
			// No result effect is showing; paintEffect counts from 0 once one starts.
			effectState[0] = -1;
			effectState[1] = 0;
			break;
		case 2:
			// board is untouched here; shiftBoard later copies savedBoard in, row by row.
			savedBoard = game.readDataTable(6, 6, "level_" + game.stats[6] + "_" + variant);
			for (byte r = 0; r < 6; r++) {
				for (byte c = 0; c < 6; c++) {
					// The +50 keeps these cells in paintBoard's group-50 range once they are
					// copied into board, and shiftBoard(4) removes it: a piece 3 is stored as 53.
					savedBoard[r][c] += 50;
				}
			}
			break;
		}
	}

	public final void resetSlots() {
		// Same picks as loadStage(1), without clearing slots first, since all five are overwritten
		// anyway.
		slots[0] = levelSetups[game.stats[6]][game.random(1, 3)];
		slots[1] = 0;
		byte pick = (byte) game.random(0, 3);
		slots[2] = startItems[pick][0];
		slots[3] = startItems[pick][1];
		slots[4] = startItems[pick][2];
		lastMatched = 0;
	}

	// matched cells are flagged by adding 20; idx 0..5 scans rows, 10..15 scans columns
	private byte resolveMatches() {
		// phase steers three scan loops. The first runs while phase is 1 and finds runs of five,
		// the second runs while it is 0 and finds runs of four, and the third runs while it is 1
		// again and finds runs of three. Each loop ends by setting the next phase and putting idx
		// back to 0.
		int phase = 1;
		int changed = 0;
		byte idx = 0;
		int matchedAny = 0;

		while (phase != 0) {
			if (idx < 10) {
				// j is where a run of five starts in a six-cell line, so only 0 and 1 fit; the ten
				// pairwise tests mean that all five cells are equal.
				for (byte j = 0; j < 2; j++) {
					if (board[idx][j + 0] == board[idx][j + 1] && board[idx][j + 0] == board[idx][j + 2]
							&& board[idx][j + 0] == board[idx][j + 3] && board[idx][j + 0] == board[idx][j + 4]
							&& board[idx][j + 1] == board[idx][j + 2] && board[idx][j + 1] == board[idx][j + 3]
							&& board[idx][j + 1] == board[idx][j + 4] && board[idx][j + 2] == board[idx][j + 3]
							&& board[idx][j + 2] == board[idx][j + 4] && board[idx][j + 3] == board[idx][j + 4]) {
						board[idx][j + 0] += 20;
						board[idx][j + 1] += 20;
						board[idx][j + 2] += 20;
						board[idx][j + 3] += 20;
						board[idx][j + 4] += 20;
						changed = 1;
						matchedAny = 1;
					}
				}
				// After row 5, idx jumps to 10, so the same loop scans columns, column idx - 10.
				if (++idx >= 6)
					idx = 10;
			} else {
				for (byte j = 0; j < 2; j++) {
					if (board[j + 0][idx - 10] == board[j + 1][idx - 10] && board[j + 0][idx - 10] == board[j + 2][idx - 10]
							&& board[j + 0][idx - 10] == board[j + 3][idx - 10] && board[j + 0][idx - 10] == board[j + 4][idx - 10]
							&& board[j + 1][idx - 10] == board[j + 2][idx - 10] && board[j + 1][idx - 10] == board[j + 3][idx - 10]
							&& board[j + 1][idx - 10] == board[j + 4][idx - 10] && board[j + 2][idx - 10] == board[j + 3][idx - 10]
							&& board[j + 2][idx - 10] == board[j + 4][idx - 10] && board[j + 3][idx - 10] == board[j + 4][idx - 10]) {
						board[j + 0][idx - 10] += 20;
						board[j + 1][idx - 10] += 20;
						board[j + 2][idx - 10] += 20;
						board[j + 3][idx - 10] += 20;
						board[j + 4][idx - 10] += 20;
						changed = 1;
						matchedAny = 1;
					}
				}
				if (++idx >= 16) {
					idx = 0;
					phase = 0;
				}
			}
		}

		// This pass has no below-10 test, so cells flagged by the five pass can match again. A row
		// of five 3s becomes five 23s; then the first four become 43 and the fifth stays 23.
		// paintBoard decodes 43 through group 40.
		while (phase == 0) {
			if (idx < 10) {
				for (byte j = 0; j < 3; j++) {
					if (board[idx][j + 0] == board[idx][j + 1] && board[idx][j + 0] == board[idx][j + 2]
							&& board[idx][j + 0] == board[idx][j + 3] && board[idx][j + 1] == board[idx][j + 2]
							&& board[idx][j + 1] == board[idx][j + 3] && board[idx][j + 2] == board[idx][j + 3]) {
						board[idx][j + 0] += 20;
						board[idx][j + 1] += 20;
						board[idx][j + 2] += 20;
						board[idx][j + 3] += 20;
						changed = 1;
						matchedAny = 1;
					}
				}
				if (++idx >= 6)
					idx = 10;
			} else {
				for (byte j = 0; j < 3; j++) {
					if (board[j + 0][idx - 10] == board[j + 1][idx - 10] && board[j + 0][idx - 10] == board[j + 2][idx - 10]
							&& board[j + 0][idx - 10] == board[j + 3][idx - 10] && board[j + 1][idx - 10] == board[j + 2][idx - 10]
							&& board[j + 1][idx - 10] == board[j + 3][idx - 10] && board[j + 2][idx - 10] == board[j + 3][idx - 10]) {
						board[j + 0][idx - 10] += 20;
						board[j + 1][idx - 10] += 20;
						board[j + 2][idx - 10] += 20;
						board[j + 3][idx - 10] += 20;
						changed = 1;
						matchedAny = 1;
					}
				}
				if (++idx >= 16) {
					idx = 0;
					phase = 1;
				}
			}
		}

		while (phase != 0) {
			if (idx < 10) {
				// Only cells below 10 count here. A cell flagged by a row run is at least 20 by
				// the time the columns are scanned, so a crossing row and column run adds 20 to
				// the shared cell only once.
				for (byte j = 0; j < 4; j++) {
					if (board[idx][j + 0] < 10 && board[idx][j + 1] < 10 && board[idx][j + 2] < 10
							&& board[idx][j + 0] == board[idx][j + 1] && board[idx][j + 0] == board[idx][j + 2]
							&& board[idx][j + 1] == board[idx][j + 2]) {
						board[idx][j + 0] += 20;
						board[idx][j + 1] += 20;
						board[idx][j + 2] += 20;
						changed = 1;
						matchedAny = 1;
					}
				}
				if (++idx >= 6)
					idx = 10;
			} else {
				for (byte j = 0; j < 4; j++) {
					if (board[j + 0][idx - 10] < 10 && board[j + 1][idx - 10] < 10 && board[j + 2][idx - 10] < 10
							&& board[j + 0][idx - 10] == board[j + 1][idx - 10] && board[j + 0][idx - 10] == board[j + 2][idx - 10]
							&& board[j + 1][idx - 10] == board[j + 2][idx - 10]) {
						board[j + 0][idx - 10] += 20;
						board[j + 1][idx - 10] += 20;
						board[j + 2][idx - 10] += 20;
						changed = 1;
						matchedAny = 1;
					}
				}
				if (++idx >= 16) {
					idx = 0;
					phase = 0;
				}
			}
		}

		if (matchedAny == 1) {
			// hits rises once per resolve, however many runs were found.
			hits++;
			int hitFound = 0;
			// Each cell is compared with each wanted item; board - 20 turns a once-flagged cell
			// back into its piece value. Every slot holding that item is marked in the same
			// resolve.
			for (byte r = 0; r < 6; r++) {
				for (byte c = 0; c < 6; c++) {
					if (slots[0] != -1) {
						for (byte q = 0; q < 3; q++) {
							if (slots[q + 2] == board[r][c] - 20) {
								lastMatched = slots[q + 2];
								// -2 starts the collect animation in paintCharacter. lastMatched
								// keeps only the last item found, and its sprite is drawn for
								// every slot that is collecting.
								slots[q + 2] = -2;
								hitFound = 1;
							}
						}
					}
				}
			}
			if (game.screenId != 11) {
				if (hitFound == 0)
					game.sound.play(215, false);
				else
					game.sound.play(216, false);
			}
			// Every resolve that finds any match subtracts score. With grid[2][0] = 2 the penalty
			// is 10 + 4*10 = 50.
			game.score -= 10 + (game.grid[2][0] << 1) * 10;
		}

		// changed is set wherever matchedAny is, so the result is 1 exactly when some run was
		// flagged. updateMove keeps it and paintBoard ignores it.
		return (byte) changed;
	}

	/**
	 * Call once per frame while moveType is set. The second call resolves matches; the fourth
	 * writes moveBuffer back into the moved line if nothing matched, then ends the move.
	 */
	public final void updateMove() {
		if (moveType != -1) {
			moveTimer[0]++;

			// The resolve runs only once, on the second call; calls 3 and 4 only count before the
			// line is settled.
			if (moveTimer[0] == 2) {
				matchResult = resolveMatches();
			}

			if (moveTimer[0] >= 4) {
				// A move that matched keeps the new board, whose flagged cells paintBoard clears;
				// a move that did not match gets moveBuffer written back.
				if (matchResult == 0) {
					switch (moveType) {
					case 0:
					case 1:
						for (byte r = 0; r < 6; r++) {
							board[r][moveColumn] = moveBuffer[r];
						}
						break;
					case 2:
					case 3:
						for (byte c = 0; c < 6; c++) {
							board[moveRow][c] = moveBuffer[c];
						}
						break;
					}
				}
				// Back to idle: moveType -1 stops the counting and moveBuffer is filled with -1.
				wrappedCell = -1;
				moveTimer[0] = 0;
				moveType = -1;
				matchResult = 0;
				for (byte k = 0; k < 6; k++) {
					moveBuffer[k] = -1;
				}
			}
		}
	}

	/**
	 * Each call draws the board and advances per-cell animation via cellSteps. Values 20..59 are
	 * matched or cleared cells and run a 7-step sequence. Values 60 and up are falling pieces and
	 * run a 3-step sequence. Values 0..10 are drawn plainly, and -1 is empty.
	 */
	public final void paintBoard(Graphics g) {
		// The flag offset subtracted from a cell to get its piece: 20, 40 or 50.
		int group = 0;
		// 1 when a cell finished clearing this frame, 2 when a falling piece landed. The last such
		// cell in row-major order sets it, so only one follow-up runs.
		int afterAction = 0;
		// Keeps the clear sound to one play per frame, however many cells reach step 4.
		int soundPlayed = 0;
		int shiftDone = 0;

		for (byte row = 0; row < 6; row++) {
			for (byte col = 0; col < 6; col++) {
				if (board[row][col] >= 20 && board[row][col] < 60) {
					if (board[row][col] >= 20 && board[row][col] <= 30) {
						group = 20;
					} else if (board[row][col] >= 40 && board[row][col] < 50) {
						group = 40;
					} else if (board[row][col] >= 50 && board[row][col] < 60) {
						group = 50;
					}

					// The step advances once per call, so a flagged cell takes seven calls to go
					// from flag to empty.
					cellSteps[row][col]++;

					// Steps 1..3 draw the piece from images[1], images[0], then images[1] again,
					// so it blinks. Steps 4..6 draw bursts around the cell, and step 7 empties it.
					switch (cellSteps[row][col]) {
					case 1:
						game.selectedSlot = -1;
						if (group == 50) {
							if (pendingReset == 0) {
								// shiftDone limits shiftBoard to one call per frame. Every
								// group-50 cell shares the same cellSteps step, so the board shifts
								// once, not once per cell.
								if (shiftDone == 0) {
									// cellSteps - 1 is 0 at step 1, so step n runs shiftBoard(n -
									// 1).
									shiftBoard(cellSteps[row][col] - 1);
									shiftDone = 1;
								}
								// shiftBoard may already have emptied this cell, so it is drawn
								// only if it still holds a piece.
								if (board[row][col] != -1) {
									game.drawImageClipped(g, game.images[0],
											27 + spriteOffset[board[row][col] - group] + col * 27,
											23 + spriteOffset[board[row][col] - group + 8] + row * 27,
											spriteWidths[board[row][col] - group], 25,
											27 - spriteSourceX[board[row][col] - group]
													+ spriteOffset[board[row][col] - group] + col * 27,
											23 + spriteOffset[board[row][col] - group + 8] + row * 27);
								}
							}
						} else {
							game.drawImageClipped(g, game.images[1],
									27 + spriteOffset[board[row][col] - group] + col * 27,
									23 + spriteOffset[board[row][col] - group + 8] + row * 27,
									spriteWidths[board[row][col] - group], 25,
									27 - spriteSourceX[board[row][col] - group]
											+ spriteOffset[board[row][col] - group] + col * 27,
									23 + spriteOffset[board[row][col] - group + 8] + row * 27);
						}
						break;

					case 2:
						if (group == 50) {
							if (pendingReset == 0) {
								if (shiftDone == 0) {
									shiftBoard(cellSteps[row][col] - 1);
									shiftDone = 1;
								}
								if (board[row][col] != -1) {
									game.drawImageClipped(g, game.images[0],
											27 + spriteOffset[board[row][col] - group] + col * 27,
											23 + spriteOffset[board[row][col] - group + 8] + row * 27,
											spriteWidths[board[row][col] - group], 25,
											27 - spriteSourceX[board[row][col] - group]
													+ spriteOffset[board[row][col] - group] + col * 27,
											23 + spriteOffset[board[row][col] - group + 8] + row * 27);
								}
							}
						} else {
							game.drawImageClipped(g, game.images[0],
									27 + spriteOffset[board[row][col] - group] + col * 27,
									23 + spriteOffset[board[row][col] - group + 8] + row * 27,
									spriteWidths[board[row][col] - group], 25,
									27 - spriteSourceX[board[row][col] - group]
											+ spriteOffset[board[row][col] - group] + col * 27,
									23 + spriteOffset[board[row][col] - group + 8] + row * 27);
						}
						break;

					case 3:
						if (group == 50) {
							if (shiftDone == 0) {
								shiftBoard(cellSteps[row][col] - 1);
								shiftDone = 1;
							}
							if (board[row][col] != -1) {
								game.drawImageClipped(g, game.images[0],
										27 + spriteOffset[board[row][col] - group] + col * 27,
										23 + spriteOffset[board[row][col] - group + 8] + row * 27,
										spriteWidths[board[row][col] - group], 25,
										27 - spriteSourceX[board[row][col] - group]
												+ spriteOffset[board[row][col] - group] + col * 27,
										23 + spriteOffset[board[row][col] - group + 8] + row * 27);
							}
						} else {
							game.drawImageClipped(g, game.images[1],
									27 + spriteOffset[board[row][col] - group] + col * 27,
									23 + spriteOffset[board[row][col] - group + 8] + row * 27,
									spriteWidths[board[row][col] - group], 25,
									27 - spriteSourceX[board[row][col] - group]
											+ spriteOffset[board[row][col] - group] + col * 27,
									23 + spriteOffset[board[row][col] - group + 8] + row * 27);
						}
						break;

					case 4:
						// Group 20 and 40 cells show the burst; group-50 cells run shiftBoard(3)
						// instead.
						if (group >= 20 && group < 50) {
							if (game.screenId != 11 && soundPlayed == 0) {
								soundPlayed = 1;
								game.sound.play(215, false);
							}
							// Anchor 20 is TOP|LEFT; the four images[19] copies sit at offsets
							// around the cell.
							g.drawImage(game.images[7], 28 + col * 27, 23 + row * 27, 20);
							g.drawImage(game.images[19], 21 + col * 27, 18 + row * 27, 20);
							g.drawImage(game.images[19], 21 + col * 27, 36 + row * 27, 20);
							g.drawImage(game.images[19], 41 + col * 27, 18 + row * 27, 20);
							g.drawImage(game.images[19], 41 + col * 27, 36 + row * 27, 20);
						} else {
							if (shiftDone == 0) {
								shiftBoard(cellSteps[row][col] - 1);
								shiftDone = 1;
							}
							if (board[row][col] != -1) {
								game.drawImageClipped(g, game.images[0],
										27 + spriteOffset[board[row][col] - group] + col * 27,
										23 + spriteOffset[board[row][col] - group + 8] + row * 27,
										spriteWidths[board[row][col] - group], 25,
										27 - spriteSourceX[board[row][col] - group]
												+ spriteOffset[board[row][col] - group] + col * 27,
										23 + spriteOffset[board[row][col] - group + 8] + row * 27);
							}
						}
						break;

					case 5:
						if (group >= 20 && group < 50) {
							g.drawImage(game.images[8], 16 + col * 27, 12 + row * 27, 20);
							g.drawImage(game.images[8], 16 + col * 27, 39 + row * 27, 20);
							g.drawImage(game.images[8], 43 + col * 27, 12 + row * 27, 20);
							g.drawImage(game.images[8], 43 + col * 27, 39 + row * 27, 20);
							g.drawImage(game.images[19], 24 + col * 27, 20 + row * 27, 20);
							g.drawImage(game.images[19], 24 + col * 27, 35 + row * 27, 20);
							g.drawImage(game.images[19], 39 + col * 27, 20 + row * 27, 20);
							g.drawImage(game.images[19], 39 + col * 27, 35 + row * 27, 20);
						} else {
							if (shiftDone == 0) {
								shiftBoard(cellSteps[row][col] - 1);
								shiftDone = 1;
							}
							if (board[row][col] != -1) {
								// After shiftBoard(4) runs for this cell, the +50 is gone and
								// cellSteps is reset, so the cell holds a plain piece and is
								// indexed without subtracting group.
								game.drawImageClipped(g, game.images[0],
										27 + spriteOffset[board[row][col]] + col * 27,
										23 + spriteOffset[board[row][col] + 8] + row * 27,
										spriteWidths[board[row][col]], 25,
										27 - spriteSourceX[board[row][col]]
												+ spriteOffset[board[row][col]] + col * 27,
										23 + spriteOffset[board[row][col] + 8] + row * 27);
							}
						}
						break;

					case 6:
						if (group >= 20 && group < 50) {
							g.drawImage(game.images[19], 32 + col * 27, 14 + row * 27, 20);
							g.drawImage(game.images[19], 32 + col * 27, 41 + row * 27, 20);
							g.drawImage(game.images[19], 18 + col * 27, 27 + row * 27, 20);
							g.drawImage(game.images[19], 45 + col * 27, 27 + row * 27, 20);
							g.drawImage(game.images[20], 23 + col * 27, 19 + row * 27, 20);
							g.drawImage(game.images[20], 23 + col * 27, 46 + row * 27, 20);
							g.drawImage(game.images[20], 50 + col * 27, 19 + row * 27, 20);
							g.drawImage(game.images[20], 50 + col * 27, 46 + row * 27, 20);
						} else {
							if (board[row][col] != -1) {
								game.drawImageClipped(g, game.images[0],
										27 + spriteOffset[board[row][col] - group] + col * 27,
										23 + spriteOffset[board[row][col] - group + 8] + row * 27,
										spriteWidths[board[row][col] - group], 25,
										27 - spriteSourceX[board[row][col] - group]
												+ spriteOffset[board[row][col] - group] + col * 27,
										23 + spriteOffset[board[row][col] - group + 8] + row * 27);
							}
						}
						break;

					case 7:
						// -1 marks a gap for the gravity pass below to fill.
						board[row][col] = -1;
						afterAction = 1;
						cellSteps[row][col] = 0;
						if (game.screenId == 11) {
							game.busyFlag = 0;
						}
						break;
					}
				} else if (board[row][col] >= 60) {
					// Falling pieces bounce: 3 pixels low at step 1, 2 pixels high at step 2, then
					// at rest.
					cellSteps[row][col]++;
					switch (cellSteps[row][col]) {
					case 1:
						game.drawImageClipped(g, game.images[0],
								27 + spriteOffset[board[row][col] - 60] + col * 27,
								26 + spriteOffset[board[row][col] - 60 + 8] + row * 27,
								spriteWidths[board[row][col] - 60], 25,
								27 - spriteSourceX[board[row][col] - 60]
										+ spriteOffset[board[row][col] - 60] + col * 27,
								26 + spriteOffset[board[row][col] - 60 + 8] + row * 27);
						break;
					case 2:
						game.drawImageClipped(g, game.images[0],
								27 + spriteOffset[board[row][col] - 60] + col * 27,
								21 + spriteOffset[board[row][col] - 60 + 8] + row * 27,
								spriteWidths[board[row][col] - 60], 25,
								27 - spriteSourceX[board[row][col] - 60]
										+ spriteOffset[board[row][col] - 60] + col * 27,
								21 + spriteOffset[board[row][col] - 60 + 8] + row * 27);
						break;
					case 3:
						// Landing clears pendingReset, which lets group-50 steps 1 and 2 run
						// again.
						pendingReset = 0;
						// Removing the +60 leaves the plain piece, which the next resolve can
						// match.
						board[row][col] -= 60;
						game.drawImageClipped(g, game.images[0],
								27 + spriteOffset[board[row][col]] + col * 27,
								23 + spriteOffset[board[row][col] + 8] + row * 27,
								spriteWidths[board[row][col]], 25,
								27 - spriteSourceX[board[row][col]]
										+ spriteOffset[board[row][col]] + col * 27,
								23 + spriteOffset[board[row][col] + 8] + row * 27);
						cellSteps[row][col] = 0;
						// Runs resolveMatches after the scan, so landed pieces can cascade.
						afterAction = 2;
						break;
					}
				} else if (board[row][col] >= 0 && board[row][col] <= 10) {
					game.drawImageClipped(g, game.images[0],
							27 + spriteOffset[board[row][col]] + col * 27,
							23 + spriteOffset[board[row][col] + 8] + row * 27,
							spriteWidths[board[row][col]], 25,
							27 - spriteSourceX[board[row][col]]
									+ spriteOffset[board[row][col]] + col * 27,
							23 + spriteOffset[board[row][col] + 8] + row * 27);
				}
			}
		}

		if (afterAction == 1) {
			// let pieces fall into emptied cells; falling pieces are flagged by adding 60
			for (byte col = 0; col < 6; col++) {
				// Per column, dst walks up from row 5 and src from row 4. A piece at src drops
				// into an empty dst with +60, and an empty pair leaves dst in place while src
				// moves up. Example: rows 0..5 holding a, b, c, -1, d, -1 become -1, -1, a+60,
				// b+60, c+60, d+60.
				int finished = 0;
				byte dst = 5;
				byte src = 4;
				while (finished == 0) {
					if (board[dst][col] == -1) {
						if (board[src][col] != -1) {
							board[dst][col] = (byte) (board[src][col] + 60);
							board[src][col] = -1;
						} else {
							// dst++ cancels the --dst below, so dst stays on the empty cell while
							// src keeps searching upward.
							dst++;
						}
					}
					if (--src < 0)
						finished = 1;
					if (--dst == 0)
						finished = 1;
				}
			}

			// In game.screenId 11, levels 20 and 31 refill fixed cells with set falling pieces (60 +
			// base 0..3) instead of random ones. Other cells stay empty.
			if (game.screenId == 11) {
				if (game.level == 20) {
					board[0][3] = 60;
					board[1][3] = 61;
					board[2][3] = 62;
					board[0][5] = 60;
					board[1][5] = 61;
					board[2][5] = 63;
				} else if (game.level == 31) {
					board[0][3] = 60;
					board[1][3] = 61;
					board[2][3] = 62;
					board[0][5] = 60;
					board[1][5] = 61;
					board[2][5] = 63;
				}
			} else {
				// Scans the whole board, not just the top rows the gravity pass emptied, so any -1
				// anywhere is filled.
				for (byte r = 0; r < 6; r++) {
					for (byte c = 0; c < 6; c++) {
						if (board[r][c] == -1) {
							// game.random(0, levelSetups[..][7]) + 60 refills each empty cell as a
							// falling piece. levelSetups[..][7] (4, 5 or 7) sets how many kinds
							// can appear.
							board[r][c] = (byte) (game.random(0, levelSetups[game.stats[6]][7]) + 60);
						}
					}
				}
			}
		} else if (afterAction == 2) {
			// Landed pieces may form new runs; the flags it sets drive the following frames, so
			// its return value is not needed.
			resolveMatches();
		}
	}

	/**
	 * Draws the result image for effectState[0] for 8 calls. It then clears the slots, sets
	 * countdown to 0, and moves to state 35 once guestsLeft reaches 0.
	 */
	public final void paintEffect(Graphics g) {
		// Drawn only while frameToggle is 0, so the image blinks; anchor 17 is HCENTER|TOP, which
		// centres it on x 120.
		if (game.frameToggle == 0) {
			g.drawImage(game.images[12 + effectState[0]], 120, 125, 17);
		}

		effectState[1]++;
		if (effectState[1] >= 8) {
			effectState[0] = -1;
			effectState[1] = 0;

			// Clearing the slots hides the served character, since paintCharacter draws nothing
			// while slots[0] is -1.
			for (byte k = 0; k < 5; k++) {
				slots[k] = -1;
			}

			countdown = 0;
			game.selectedSlot = -1;

			// Reaching 0 means every guest of the round has been served.
			if (guestsLeft <= 0) {
				game.toggle = 0;
				game.busyFlag = 1;
				game.activityCode = 35;
				game.loadScreen(35);
			}
		}
	}

	/**
	 * slots[0] picks the character row in charOffsets and game.guests, and -1 hides it.
	 * slots[1] picks the pose. slots[2..4] hold wanted items, or a negative step of the collect
	 * animation.
	 */
	public final void paintCharacter(Graphics g) {
		if (slots[0] != -1) {
			// shake bobs the extra layers of characters 1 and 4 with frameToggle, but only when
			// the pose is not 0.
			byte shake = 0;
			if (slots[1] != 0) {
				shake = (byte) game.frameToggle;
			}

			// Only characters 1 and 4 have these layers, matching the 10 and 9 images loadImages
			// loads for them; character 4 uses only image 8.
			switch (slots[0]) {
			case 1:
				g.drawImage(game.guests[slots[0]][8],
						140 + charOffsets[slots[0]][8] - 2,
						game.screenHeight - charOffsets[slots[0]][18] + 15 - shake + 4, 36);
				g.drawImage(game.guests[slots[0]][9],
						140 + charOffsets[slots[0]][9] - 3,
						game.screenHeight - charOffsets[slots[0]][19] + 15 - shake + 4, 36);
				break;
			case 4:
				g.drawImage(game.guests[slots[0]][8],
						140 + charOffsets[slots[0]][8] - 21,
						game.screenHeight - charOffsets[slots[0]][18] + 6 - shake + 4, 36);
				break;
			}

			// Layers are drawn back to front. Each image n sits at x 140 + column n and y
			// screenHeight - column n + 10, with anchor 33, HCENTER|BOTTOM.
			switch (slots[1]) {
			case 0:
				g.drawImage(game.guests[slots[0]][1],
						140 + charOffsets[slots[0]][1],
						game.screenHeight - charOffsets[slots[0]][11] + 4, 33);
				g.drawImage(game.guests[slots[0]][0],
						140 + charOffsets[slots[0]][0],
						game.screenHeight - charOffsets[slots[0]][10] + 13 + 4, 33);
				// Java's % keeps the sign of score, so a negative score gives a remainder from -8
				// to 0; a match draws image 3 in place of image 2.
				if (game.score % 9 == charOffsets[slots[0]][20]) {
					g.drawImage(game.guests[slots[0]][3],
							140 + charOffsets[slots[0]][3],
							game.screenHeight - charOffsets[slots[0]][13] + 13 + 4, 33);
				} else {
					g.drawImage(game.guests[slots[0]][2],
							140 + charOffsets[slots[0]][2],
							game.screenHeight - charOffsets[slots[0]][12] + 13 + 4, 33);
				}
				g.drawImage(game.guests[slots[0]][4],
						140 + charOffsets[slots[0]][4],
						game.screenHeight - charOffsets[slots[0]][14] + 13 + 4, 33);
				break;

			case 1:
				g.drawImage(game.guests[slots[0]][1],
						140 + charOffsets[slots[0]][1],
						game.screenHeight - charOffsets[slots[0]][11] + 4, 33);
				g.drawImage(game.guests[slots[0]][0],
						140 + charOffsets[slots[0]][0],
						game.screenHeight - charOffsets[slots[0]][10] - game.frameToggle + 13 + 4, 33);
				// Character 5 also draws layer 2 in poses 1 and 2; loadImages fills its image 3
				// from the same file as image 2.
				if (slots[0] == 5) {
					g.drawImage(game.guests[slots[0]][2],
							140 + charOffsets[slots[0]][2],
							game.screenHeight - charOffsets[slots[0]][12] - game.frameToggle + 13 + 4, 33);
				}
				g.drawImage(game.guests[slots[0]][6],
						140 + charOffsets[slots[0]][6],
						game.screenHeight - charOffsets[slots[0]][16] - game.frameToggle + 13 + 4, 33);
				break;

			case 2:
				g.drawImage(game.guests[slots[0]][1],
						140 + charOffsets[slots[0]][1],
						game.screenHeight - charOffsets[slots[0]][11] + 4, 33);
				g.drawImage(game.guests[slots[0]][0],
						140 + charOffsets[slots[0]][0],
						game.screenHeight - charOffsets[slots[0]][10] - game.frameToggle + 13 + 4, 33);
				g.drawImage(game.guests[slots[0]][7],
						140 + charOffsets[slots[0]][7],
						game.screenHeight - charOffsets[slots[0]][17] - game.frameToggle + 13 + 4, 33);
				if (slots[0] == 5) {
					g.drawImage(game.guests[slots[0]][2],
							140 + charOffsets[slots[0]][2],
							game.screenHeight - charOffsets[slots[0]][12] - game.frameToggle + 13 + 4, 33);
				}
				g.drawImage(game.guests[slots[0]][6],
						140 + charOffsets[slots[0]][6],
						game.screenHeight - charOffsets[slots[0]][16] - game.frameToggle + 13 + 4, 33);
				break;

			case 3:
				g.drawImage(game.guests[slots[0]][1],
						140 + charOffsets[slots[0]][1],
						game.screenHeight - charOffsets[slots[0]][11] + 4, 33);
				g.drawImage(game.guests[slots[0]][0],
						140 + charOffsets[slots[0]][0],
						game.screenHeight - charOffsets[slots[0]][10] + 13 - game.frameToggle + 4, 33);
				g.drawImage(game.guests[slots[0]][2],
						140 + charOffsets[slots[0]][2],
						game.screenHeight - charOffsets[slots[0]][12] + 13 - game.frameToggle + 4, 33);
				g.drawImage(game.guests[slots[0]][5],
						140 + charOffsets[slots[0]][5],
						game.screenHeight - charOffsets[slots[0]][15] + 13 - game.frameToggle + 4, 33);
				break;
			}

			// The tray: images[2] at 92 on the left, 19 copies of images[4] every 4 pixels from 97
			// to 169, and images[3] at 173 on the right.
			g.drawImage(game.images[2], 92, game.screenHeight - 59, 33);
			for (byte m = 0; m < 19; m++) {
				g.drawImage(game.images[4], 97 + (m << 2), game.screenHeight - 59, 33);
			}
			g.drawImage(game.images[3], 173, game.screenHeight - 59, 33);
			g.drawImage(game.images[5], 115, game.screenHeight - 48, 33);

			// A collected slot steps -2, -3, -4, -5, -6, -7, -1, one step per frame. At -7 it adds
			// to collectedCount. When all three reach -1 with collectedCount >= 3, the character is
			// served: score drops, guestsLeft drops by one and the effect starts.
			for (byte p = 0; p < 3; p++) {
				// Each call moves a collecting slot one step on; the cases are listed from last
				// step to first. Steps -2..-4 draw lastMatched at x 91, two pixels left of a
				// resting wanted item.
				switch (slots[p + 2]) {
				case -7:
					g.drawImage(game.images[10], 95 + p * 27, game.screenHeight - 83, 20);
					slots[p + 2] = -1;
					collectedCount++;
					break;
				case -6:
					g.drawImage(game.images[10], 93 + p * 27, game.screenHeight - 85, 20);
					slots[p + 2] = -7;
					break;
				case -5:
					g.drawImage(game.images[9], 91 + p * 27, game.screenHeight - 88, 20);
					slots[p + 2] = -6;
					break;
				case -4:
					game.drawImageClipped(g, game.images[1],
							91 + spriteOffset[lastMatched] + p * 27,
							game.screenHeight - 88 + spriteOffset[lastMatched + 8],
							spriteWidths[lastMatched], 25,
							91 - spriteSourceX[lastMatched] + spriteOffset[lastMatched] + p * 27,
							game.screenHeight - 88 + spriteOffset[lastMatched + 8]);
					slots[p + 2] = -5;
					break;
				case -3:
					game.drawImageClipped(g, game.images[0],
							91 + spriteOffset[lastMatched] + p * 27,
							game.screenHeight - 88 + spriteOffset[lastMatched + 8],
							spriteWidths[lastMatched], 25,
							91 - spriteSourceX[lastMatched] + spriteOffset[lastMatched] + p * 27,
							game.screenHeight - 88 + spriteOffset[lastMatched + 8]);
					slots[p + 2] = -4;
					break;
				case -2:
					game.drawImageClipped(g, game.images[1],
							91 + spriteOffset[lastMatched] + p * 27,
							game.screenHeight - 88 + spriteOffset[lastMatched + 8],
							spriteWidths[lastMatched], 25,
							91 - spriteSourceX[lastMatched] + spriteOffset[lastMatched] + p * 27,
							game.screenHeight - 88 + spriteOffset[lastMatched + 8]);
					slots[p + 2] = -3;
					break;
				case -1:
					// The check runs for each -1 slot, but collectedCount is reset on the first hit,
					// so the penalty and that drop happen only once per character.
					if (collectedCount >= 3) {
						// With grid[2][0] = 2 this subtracts 50 + 40 = 90.
						game.score -= 50 + (game.grid[2][0] << 1) * 10;
						guestsLeft--;
						collectedCount = 0;
						for (byte k = 0; k < 5; k++) {
							slots[k] = -1;
						}
						// Starts paintEffect with images[12], and the paintBackdrop flash.
						effectState[0] = 0;
						flashState[0] = 1;
					}
					break;
				// A wanted item id: its sprite sits at x 93 plus 27 per slot, 88 pixels above the
				// bottom of the screen.
				default:
					game.drawImageClipped(g, game.images[0],
							93 + spriteOffset[slots[p + 2]] + p * 27,
							game.screenHeight - 88 + spriteOffset[slots[p + 2] + 8],
							spriteWidths[slots[p + 2]], 25,
							93 - spriteSourceX[slots[p + 2]] + spriteOffset[slots[p + 2]] + p * 27,
							game.screenHeight - 88 + spriteOffset[slots[p + 2] + 8]);
					break;
				}
			}
		}
	}

	public final void paintBackdrop(Graphics g) {
		// Mode 0 draws the idle pair. Mode 1 bobs them with frameToggle, shows icons[2] in place
		// of icons[3] and scatters icons 5..7 in two alternating layouts for four calls, then
		// returns to 0. Anchor 36 is LEFT|BOTTOM.
		switch (flashState[0]) {
		case 0:
			g.drawImage(game.icons[0], 0, game.screenHeight - 36, 36);
			g.drawImage(game.icons[3], 39, game.screenHeight - 45, 36);
			break;

		case 1:
			g.drawImage(game.icons[0], 0, game.screenHeight - 36 + game.frameToggle, 36);
			g.drawImage(game.icons[2], 41, game.screenHeight - 46 + game.frameToggle, 36);

			if (game.frameToggle == 0) {
				g.drawImage(game.icons[5], 9, game.screenHeight - 46, 36);
				g.drawImage(game.icons[6], 6, game.screenHeight - 56, 36);
				g.drawImage(game.icons[7], 17, game.screenHeight - 50, 36);
				g.drawImage(game.icons[5], 64, game.screenHeight - 51, 36);
				g.drawImage(game.icons[6], 72, game.screenHeight - 66, 36);
				g.drawImage(game.icons[7], 54, game.screenHeight - 57, 36);
			} else {
				g.drawImage(game.icons[5], 13, game.screenHeight - 55, 36);
				g.drawImage(game.icons[6], 18, game.screenHeight - 46, 36);
				g.drawImage(game.icons[7], 6, game.screenHeight - 49, 36);
				g.drawImage(game.icons[5], 71, game.screenHeight - 55, 36);
				g.drawImage(game.icons[6], 63, game.screenHeight - 61, 36);
				g.drawImage(game.icons[7], 57, game.screenHeight - 49, 36);
			}

			flashState[1]++;
			if (flashState[1] >= 4) {
				flashState[1] = 0;
				flashState[0] = 0;
			}
			break;
		}
	}

	/**
	 * step is cellSteps - 1 of a group-50 cell, which is 0..4 here. Cases 0 and 1 push rows down
	 * and blank the top. Case 2 copies savedBoard rows 4..5 into rows 0..1 and sets pendingReset.
	 * Case 3 copies rows 2..5. Case 4 restores the whole savedBoard minus its +50 and resets every
	 * cellSteps.
	 */
	private void shiftBoard(int step) {
		switch (step) {
		case 0:
			// Rows 1..4 move down one, the old row 5 is dropped, and rows 0..1 are blanked.
			for (byte r = 5; r > 1; r--) {
				for (byte c = 0; c < 6; c++) {
					board[r][c] = board[r - 1][c];
				}
			}
			for (byte r = 0; r < 2; r++) {
				for (byte c = 0; c < 6; c++) {
					board[r][c] = -1;
				}
			}
			break;

		case 1:
			// Only rows 3..4 move, into rows 4..5; rows 2..3 are blanked, which leaves rows 0..3
			// empty.
			for (byte r = 5; r > 3; r--) {
				for (byte c = 0; c < 6; c++) {
					board[r][c] = board[r - 1][c];
				}
			}
			for (byte r = 2; r < 4; r++) {
				for (byte c = 0; c < 6; c++) {
					board[r][c] = -1;
				}
			}
			break;

		case 2:
			pendingReset = 1;
			// Rows 4..5 are blanked and rows 0..1 get savedBoard rows 4..5, so the saved board
			// enters from its bottom edge.
			for (byte r = 4; r < 6; r++) {
				for (byte c = 0; c < 6; c++) {
					board[r][c] = -1;
					board[r - 4][c] = savedBoard[r][c];
				}
			}
			break;

		case 3:
			for (byte r = 0; r < 4; r++) {
				for (byte c = 0; c < 6; c++) {
					// Rows 0..3 show savedBoard rows 2..5; rows 4..5 stay empty from step 2.
					board[r][c] = savedBoard[r + 2][c];
				}
			}
			break;

		case 4:
			for (byte r = 0; r < 6; r++) {
				for (byte c = 0; c < 6; c++) {
					// Copying and then subtracting leaves savedBoard itself still at +50.
					board[r][c] = savedBoard[r][c];
					board[r][c] -= 50;
				}
			}
			for (byte r = 0; r < 6; r++) {
				for (byte c = 0; c < 6; c++) {
					// Every step returns to 0, so the restored plain pieces stop animating.
					cellSteps[r][c] = 0;
				}
			}
			break;

		case 5:
			for (byte r = 0; r < 6; r++) {
				for (byte c = 0; c < 6; c++) {
					savedBoard[r][c] = -1;
				}
			}
			break;
		}
	}

	/**
	 * Fills fixed slots in game.introImages, game.guests, game.icons and game.images that the painters index
	 * directly. Indices that are moved break the draw calls.
	 */
	private void loadImages() {
		// Between the statements and loops below, every introImages entry 0..17 and every images
		// entry 0..21 is assigned.
		game.introImages = new Image[18];
		game.introImages[0] = GameCanvas.loadImage("miniGame_3/mini_3_0");
		game.introImages[1] = GameCanvas.loadImage("miniGame_2/mini_2_0");
		game.introImages[2] = GameCanvas.loadImage("miniGame_3/mini_3_1");
		game.introImages[3] = game.loadMirrorImage("miniGame_3/mini_3_1");
		game.introImages[4] = GameCanvas.loadImage("miniGame_3/mini_3_2");
		game.introImages[5] = game.loadMirrorImage("miniGame_3/mini_3_2");
		game.introImages[8] = game.loadMirrorImage("miniGame_3/mini_3_4");
		game.introImages[13] = GameCanvas.loadImage("char/cImg_1");
		game.introImages[17] = GameCanvas.loadImage("miniGame_1/mini_0_8");

		// Rows 0, 2, 3 and 5 get images 0..7, row 1 gets 0..9 and row 4 gets 0..8; the remaining
		// entries stay null.
		game.guests = new Image[6][10];
		for (byte i = 0; i < 8; i++) {
			game.guests[0][i] = GameCanvas.loadImage("guest/user_0_" + i);
			game.guests[2][i] = GameCanvas.loadImage("guest/user_2_" + i);
			game.guests[3][i] = GameCanvas.loadImage("guest/user_3_" + i);
			if (i == 3) {
				// Character 5's image 3 reuses the user_5_2 file.
				game.guests[5][i] = GameCanvas.loadImage("guest/user_5_2");
			} else {
				game.guests[5][i] = GameCanvas.loadImage("guest/user_5_" + i);
			}
		}
		for (byte i = 0; i < 10; i++) {
			game.guests[1][i] = GameCanvas.loadImage("guest/user_1_" + i);
		}
		for (byte i = 0; i < 9; i++) {
			game.guests[4][i] = GameCanvas.loadImage("guest/user_4_" + i);
		}

		// Eight icons; paintBackdrop reads icons 0, 2, 3, 5, 6 and 7.
		game.icons = GameCanvas.loadImages(8, "char/cImg_");

		game.images = new Image[22];
		// Fills images 0..2, 4..6, 9..11 and 16..18, and introImages 14..16.
		for (byte i = 0; i < 3; i++) {
			game.introImages[i + 14] = GameCanvas.loadImage("timer/timerImg_" + (i + 4));
			game.images[i] = GameCanvas.loadImage("miniGame_3/miniObj_3_" + i);
			game.images[i + 4] = GameCanvas.loadImage("miniGame_3/miniObj_3_" + (i + 3));
			game.images[i + 9] = GameCanvas.loadImage("miniGame_3/miniObj_3_" + (i + 8));
			game.images[i + 16] = GameCanvas.loadImage("timer/timerImg_" + (i + 7));
		}
		// Fills introImages 6..7 and 9..12, and images 7..8 and 19..20.
		for (byte i = 0; i < 2; i++) {
			game.introImages[i + 6] = GameCanvas.loadImage("miniGame_3/mini_3_" + (i + 3));
			game.introImages[i + 9] = GameCanvas.loadImage("miniGame_3/mini_3_" + (i + 5));
			game.introImages[i + 11] = GameCanvas.loadImage("miniGame_2/mini_2_" + (i + 6));
			game.images[i + 7] = GameCanvas.loadImage("miniGame_3/miniObj_3_" + (i + 6));
			game.images[i + 19] = GameCanvas.loadImage("miniGame_3/miniObj_3_" + (i + 11));
		}
		for (byte i = 0; i < 4; i++) {
			game.images[i + 12] = GameCanvas.loadImage("miniGame_2/miniObj_2_" + (i + 12));
		}

		game.images[21] = GameCanvas.loadImage("fontImg/numFont_3");
		// game.images[3] is loaded again at the end as a sprite image, replacing the plain image
		// loaded in the loop above.
		game.images[3] = game.loadMirrorImage("miniGame_3/miniObj_3_2");
	}
}
