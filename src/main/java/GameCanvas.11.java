/*
 * Runs one game screen: it handles key releases for two timing mini-games, picks the next scene
 * when a round or a three-slot sequence ends, applies the stat changes of the chosen item, loads
 * tutorials and draws a shop panel. The methods share state through fields. difficulty indexes the
 * three-entry itemIndexes. A scene change is requested by setting nextScene and then screenId to
 * 100, usually with subState 0 and fadingOut false. keyReleased ignores input while screenId is
 * 100. selectNextScene, finishSequence and finishRound call into one another, so the branch that
 * runs depends on difficulty and inBattle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {

	public Coffee coffee;
	public SoundPlayer sound;
	public PngCodec menu;
	private MiniGame8 battleState;
	private byte subState;
	private byte mode2;
	private byte animStep;
	private byte attemptLevel;
	public byte currentActor;
	public byte resultCode;
	public byte mode;
	private byte nextAction;
	public byte difficulty;
	public byte selectedSlot;
	private byte pendingChoice;
	public byte screenId2;
	public byte cursor;
	public byte comboCount;
	public byte level;
	/**
	 * Flat table read as levelBytes[tempIndex * 11 + bracket], so each tempIndex owns 11 entries,
	 * one per bracket 0 to 10.
	 */
	private byte[] charFaceIds;
	public byte drawMode;
	private byte bossFlag;
	private byte bgIndex;
	public byte inBattle;
	public byte[] levelBytes;
	public byte action;
	public byte battleSubState;
	private byte[][] calendarDays;
	private byte[][] navTable;
	/**
	 * One {month, day} pair per slot; finishSequence advances all three and tests only row 0 for
	 * events.
	 */
	public byte[][] currentDate;
	private byte aux;
	/**
	 * Three item slots indexed by difficulty; finishSequence sets all of them to -1 when a
	 * sequence ends.
	 */
	public byte[] itemIndexes;
	public byte[][] grid;
	private byte[] prices;
	public short score;
	private short[] barOffsets;
	private short[][] costTable;
	public int screenWidth;
	public int screenHeight;
	public int screenId;
	private int nextScene;
	public int activityCode;
	public int[] stats;
	private int[] bonusTable;
	public int[][] gridOffsets;
	private String[] talentNames;
	private String[] labels;
	private String[] errorMessages;
	public String currentScript;
	public Image[][] frameImages;
	private Image[] menuImages;
	public Image[] images;
	public Image[] backgrounds;
	private Image[] bgImages;
	private boolean animating;
	private boolean fadingOut;

	/**
	 * Key codes go through KeyMapper first, so the cases below compare mapped values. Nothing
	 * happens while a scene transition is pending.
	 */
	public final void keyReleased(int code) {
		int converted = KeyMapper.mapKey(code);

		if (screenId == 100) {
			return;
        }
		switch (screenId) {
		case 11: {
			// Screen 11 reacts only in battle sub-state 5, and each key only on its own level.
			if (battleSubState == 5) {
				switch (converted) {
				default:
					break;

				case 49: // '1'
					if (level != 27) {
						break;
					}
					sound.stop();
					battleState.lane = 0;
					// A hit needs 209 - offset within 2 of 225 - target. For target 30 the goal is
					// 195, so offsets 12 to 16 are accepted.
					if ((209 - battleState.offsets[battleState.stage])
							- 2 <= 225
							- battleState.targets[battleState.stage]
							&& (209 - battleState.offsets[battleState.stage])
									+ 2 >= 225
									- battleState.targets[battleState.stage]) {
						drawMode = 0;
						// Snaps the offset to target - 16, which makes 209 - offset equal 225 -
						// target exactly (target 30 gives offset 14, and 209 - 14 = 195).
						battleState.offsets[battleState.stage] = (byte) (battleState.targets[battleState.stage] - 16);
						battleState.stage++;
						battleState.pressPhase = -1;
						nextAction = 2;
						sound.play(213, true);
					} else {
						sound.play(224, false);
						battleState.offsets[1] = 0;
						drawMode = 100;
					}
					break;

				case 51: // '3'
					if (level != 35) {
						break;
					}
					sound.stop();
					battleState.lane = 0;
					// The second segment sits after the first, so its position subtracts
					// offsets[1] as well.
					if ((209 - battleState.offsets[1] - battleState.offsets[2])
							- 2 <= 225 - battleState.targets[2]
							&& (209 - battleState.offsets[1] - battleState.offsets[2])
									+ 2 >= 225 - battleState.targets[2]) {
						drawMode = 0;
						// Snapping to targets[2] - offsets[1] - 16 makes 209 - offsets[1] -
						// offsets[2] equal 225 - targets[2].
						battleState.offsets[2] = (byte) ((battleState.targets[2] - battleState.offsets[1]) - 16);
						battleState.stage++;
						battleState.pressPhase = -1;
						nextAction = 3;
						sound.play(213, true);
					} else {
						sound.play(224, false);
						battleState.offsets[2] = 0;
						drawMode = 100;
					}
					break;
				}
			}
			break;
		}
		case 22: {
			switch (converted) {

			case 49: // '1'
			case 51: // '3'
				// When done is set, the first release only clears it and ends the method, whatever
				// the value of score.
				if (battleState.done == 1) {
					battleState.done = 0;
					if (score > 0) {
						return;
					}
					break;
				}

				sound.stop();
				// A set spare flag takes the press as effect 5 and skips the window test.
				if (battleState.spare == 1) {
					battleState.effect[0] = 5;
					battleState.spare = 0;
					break;
				}
				if (pendingChoice == 1) {
					battleState.stage = 2;
					// Uses a wider window of grid[4][0] + 2 on each side. Effect 0 marks a hit and
					// 1 a miss; the result is saved in flags[0] for the first segment and in
					// flags[1] for the second.
					if ((209 - battleState.offsets[1]) >= 225
							- battleState.targets[1]
							- grid[4][0]
							- 2
							&& (209 - battleState.offsets[1]) <= 225
									- battleState.targets[1]
									+ grid[4][0] + 2) {
						battleState.effect[0] = 0;
					} else {
						battleState.effect[0] = 1;
					}
					battleState.flags[0] = battleState.effect[0];
				} else if (pendingChoice == 2) {
					// When targets[3] is zero, stage 3 is skipped and play goes straight to stage
					// 4.
					if (battleState.targets[3] == 0) {
						battleState.stage = 4;
					} else {
						battleState.stage = 3;
					}
					if ((209 - battleState.offsets[1] - battleState.offsets[2]) >= 225
							- battleState.targets[2]
							- grid[4][0] - 2
							&& (209 - battleState.offsets[1] - battleState.offsets[2]) <= 225
									- battleState.targets[2]
									+ grid[4][0] + 2) {
						battleState.effect[0] = 0;
					} else {
						battleState.effect[0] = 1;
					}
					battleState.flags[1] = battleState.effect[0];
				}
				battleState.lane = 0;
				pendingChoice = 0;
				battleState.pressPhase = -1;
				break;

			default:
				break;
			}

			break;
		}
		}
	}

	/**
	 * Outside battle the scene comes straight from the item: items up to 4 add 15 and higher items
	 * add 16, so item 2 gives scene 17 and item 5 gives 21. inBattle is cleared on both paths.
	 */
	private void finishRound() {
		if (inBattle == 1) {
			selectNextScene();
		} else {
			if (itemIndexes[difficulty] <= 4) {
				nextScene = itemIndexes[difficulty] + 15;
			} else {
				nextScene = itemIndexes[difficulty] + 16;
			}
			screenId = 100;
			subState = 0;
			fadingOut = false;
		}
		inBattle = 0;
	}

	/**
	 * Changes stats for the item in the current slot. Items 3 and 4 cost a flat 5 from stats[0].
	 * Items 0 to 2 add column 3 of their own costTable row. Higher items use the row one below, so
	 * item 5 reads row 4.
	 */
	private void applyStepEffects() {
		switch (itemIndexes[difficulty]) 
		{
		 case 3: // '\003'
         case 4: // '\004'
           stats[0] -= 5;
           break;
         case 0: // '\0'
         case 1: // '\001'
         case 2: // '\002'
            stats[0] += costTable[itemIndexes[difficulty]][3];
         break;

		 default:
			stats[0] += costTable[itemIndexes[difficulty] - 1][3];
			break;
		}
		if (stats[0] <= 0) {
			stats[0] = 0;
		}
		// Backgrounds 5 and 6 skip the stats[1] and grid bonuses. The 5 to 3 and 6 to 5 mapping is
		// the same one selectNextScene uses for tempIndex, so both methods touch the same
		// gridOffsets row.
		if (bgIndex != 5 && bgIndex != 6) {
			stats[1] += bonusTable[2];
			int i = itemIndexes[difficulty] == 5 ? 3 : itemIndexes[difficulty] == 6 ? 5 : itemIndexes[difficulty];
			gridOffsets[i][3] += (short) bonusTable[3];
		}

		stats[2] += bonusTable[4];
		// stats[2] has a floor of 0. Both upper branches set stats[3] to 1 when it is 2 or less,
		// so any value of 200 or more has that effect.
		if (stats[2] < 0) {
			stats[2] = 0;
		} else if (stats[2] >= 200 && stats[2] < 700) {
			if (stats[3] <= 2) {
				stats[3] = 1;
            }
        } else if (stats[2] >= 700 && stats[3] <= 2) {
			stats[3] = 1;
        }
	}

	/**
	 * i picks the tutorial script and j is the number of error lines to load. Only nextScene and
	 * screenId2 are set here, so callers must still set screenId to 100 to start the change.
	 */
	private void loadTutorial(int i, int j) {
		nextScene = 11;
		screenId2 = 11;
		comboCount = 1;
		bossFlag = 0;
		battleSubState = (byte) i;
		currentScript = new StringBuffer().append("Tutorial").append("_")
				.append(i).toString();
		errorMessages = new String[j];
		errorMessages = loadTextFixed(new StringBuffer().append("Tutorial")
				.append("_").append(i).append("_").append("error").toString(),
				j);
		bgImages = new Image[2];
		bgImages[0] = loadImage("charState/stateObj_21");
		bgImages[1] = loadImageFromResource("charState/stateObj_21");
    }

	/**
	 * Always returns -1; the result is left in nextScene, screenId and related fields. The early
	 * exits are checked in order: a finished sequence with cursor 1, then a finished sequence
	 * outside sub-state -1 on a non-zero level, then finishSequence.
	 */
	private byte selectNextScene() 
	{
		System.gc();
		
		int bracket = 0;
		byte tempIndex = 0;
		int choice = 0;
		
		if (difficulty >= 3 && cursor == 1) {
			resultCode = -1;
			cursor = 0;
			difficulty = 0;
			levelBytes[comboCount - 2] = 1;
			nextScene = 14;
			screenId = 100;
			subState = 0;
			aux = 0;
			fadingOut = false;
			return -1;
		}
		if (battleSubState != -1 && difficulty >= 3 && level != 0) {
			resultCode = -1;
			difficulty = 0;
			nextScene = 11;
			comboCount = 1;
			mode2 = 0;
			screenId = 100;
			subState = 0;
			aux = 0;
			fadingOut = false;
			return -1;
		}
		if (difficulty >= 3) {
			finishSequence();
			aux = 0;
			return -1;
		}
		if (itemIndexes[difficulty] == 3 || itemIndexes[difficulty] == 4) 
		{
			// Items 3 and 4 need stats[0] above 30. Otherwise the flow goes to scene 90 with
			// comboCount 100.
			if (stats[0] <= 30) {
				nextScene = 90;
				comboCount = 100;
				screenId = 100;
				subState = 0;
				fadingOut = false;
				return -1;
			}
			choice = 2;
		} 
		else
		{
			// Maps the item to a gridOffsets row. Items 8 to 11 all become 10, which has no
			// bracket and so leads to choice 2.
			switch (itemIndexes[difficulty]) 
			{
			case 5: // '\005'
				tempIndex = 3;
				break;

			case 6: // '\006'
				tempIndex = 5;
				break;

			case 8: // '\b'
			case 9: // '\t'
			case 10: // '\n'
			case 11: // '\013'
				tempIndex = 10;
				break;

			default:
				tempIndex = itemIndexes[difficulty];
				break;
			}
			System.out.println(new StringBuffer().append("tempIndex= ").append(
					tempIndex).toString());
			if (cursor == 0 && tempIndex != 10 && level == 0
					&& stats[0] <= 30) {
				nextScene = 90;
				comboCount = 100;
				screenId = 100;
				subState = 0;
				fadingOut = false;
				return -1;
			}
			// bracket of ten points each, capped at 10
			if (tempIndex != 10) {
				// For example, a value of 47 gives bracket 4 and 130 gives 10. Negative values
				// fall into bracket 0.
				if (gridOffsets[tempIndex][3] < 10) {
					bracket = 0;
				} else if (gridOffsets[tempIndex][3] >= 10
						&& gridOffsets[tempIndex][3] < 20) {
					bracket = 1;
				} else if (gridOffsets[tempIndex][3] >= 20
						&& gridOffsets[tempIndex][3] < 30) {
					bracket = 2;
				} else if (gridOffsets[tempIndex][3] >= 30
						&& gridOffsets[tempIndex][3] < 40) {
					bracket = 3;
				} else if (gridOffsets[tempIndex][3] >= 40
						&& gridOffsets[tempIndex][3] < 50) {
					bracket = 4;
				} else if (gridOffsets[tempIndex][3] >= 50
						&& gridOffsets[tempIndex][3] < 60) {
					bracket = 5;
				} else if (gridOffsets[tempIndex][3] >= 60
						&& gridOffsets[tempIndex][3] < 70) {
					bracket = 6;
				} else if (gridOffsets[tempIndex][3] >= 70
						&& gridOffsets[tempIndex][3] < 80) {
					bracket = 7;
				} else if (gridOffsets[tempIndex][3] >= 80
						&& gridOffsets[tempIndex][3] < 90) {
					bracket = 8;
				} else if (gridOffsets[tempIndex][3] >= 90
						&& gridOffsets[tempIndex][3] < 100) {
					bracket = 9;
				} else if (gridOffsets[tempIndex][3] >= 100) {
					bracket = 10;
				} else {
					bracket = -1;
				}
			} else {
				bracket = -1;
			}
			if (bracket == -1) 
			{
				choice = 2;
			} 
			else if (levelBytes[tempIndex * 11 + bracket] == 0) 
			{
				if (level == 0)
				{
					choice = 0;
				}
				else
				{
					choice = 1;
				}
			} 
			else 
			{
				choice = 2;
			}
		}

		// In battle, cursor 1 forces choice 1 and is consumed.
		if (inBattle == 1) {
			if (cursor == 1) {
				cursor = 0;
				choice = 1;
			}
		}

		// For row 0, brackets 4 and up never reach a tutorial or scenario outside battle. Items 3
		// and 4 also leave tempIndex 0, but with bracket 0, so this has no effect on them.
		if (tempIndex == 0) {
			switch (bracket) {
			case 4: // '\004'
			case 5: // '\005'
			case 6: // '\006'
			case 7: // '\007'
			case 8: // '\b'
			case 9: // '\t'
			case 10: // '\n'
				if (inBattle != 1) {
					choice = 2;
				}
				break;
			}
		}

		switch (choice) {
		default:
			break;

		case 0: // '\0'
			if (bracket == 0) {
				// Bracket 0 starts a tutorial with a fixed number of error lines for each row: 14
				// for row 0, 10 for row 1, 5 for rows 2 and 5, and 3 for row 3.
				switch (tempIndex) {
				case 2: // '\002'
				case 5: // '\005'
					selectedSlot = -1;
					loadTutorial(tempIndex, 5);
					break;

				case 3: // '\003'
					loadTutorial(tempIndex, 3);
					break;

				case 1: // '\001'
					loadTutorial(tempIndex, 10);
					break;

				case 0: // '\0'
					loadTutorial(tempIndex, 14);
					break;
				}
				mode2 = tempIndex;
				nextAction = 0;
			} else {
				currentScript = new StringBuffer().append("scenario").append(
						"_").append(tempIndex).append("_").append(bracket)
						.toString();
				// Offsets the table index by 2, so row 2 with bracket 4 gives comboCount 28.
				comboCount = (byte) ((tempIndex * 11) + bracket + 2);
				nextScene = 14;
			}
			screenId = 100;
			subState = 0;
			fadingOut = false;
			break;

		case 1: // '\001'
			if (bracket == 0) {
				// A script that is already set is reused; a tutorial is loaded only when
				// currentScript is null.
				if (currentScript != null)
				{
					nextScene = 11;
				}
				else
				{
					switch (tempIndex) {
					case 2: // '\002'
					case 5: // '\005'
						selectedSlot = -1;
						loadTutorial(tempIndex, 5);
						break;

					case 3: // '\003'
						loadTutorial(tempIndex, 3);
						break;

					case 1: // '\001'
						loadTutorial(tempIndex, 10);
						break;

					case 0: // '\0'
						loadTutorial(tempIndex, 14);
						break;
					}	
					nextScene = 11;
				}					
				comboCount = 1;
				mode2 = tempIndex;
			} else {
				nextScene = 14;
			}
			screenId = 100;
			break;

		case 2: // '\002'
			// Items 8 and up end at scene 90 with comboCount 120. Items 3 and 4, or a non-zero
			// attemptLevel, pick the item's scene directly and clear attemptLevel.
			if (itemIndexes[difficulty] >= 8) {
				nextScene = 90;
				comboCount = 120;
			} else if ((itemIndexes[difficulty] == 3 || itemIndexes[difficulty] == 4)
					|| attemptLevel != 0) 
			{
				attemptLevel = 0;
				switch (itemIndexes[difficulty]) 
				{
				 case 5: // '\005'
		            nextScene = 21;
		         break;

				 case 6: // '\006'
					nextScene = 22;
					break;

				 case 3: // '\003'
				 case 4: // '\004'
					nextScene = (byte) (15 + itemIndexes[difficulty]);
				 break;

				default:
					nextScene = (byte) (15 + itemIndexes[difficulty]);
					break;
				}
			} 
			else 
			{
				// When the choice is random, result 0 picks the item's own scene and any other
				// result picks scene 120.
				int rand = nextRandom(0, 2);
				if (rand == 0) {
					switch (itemIndexes[difficulty]) {
					case 5: // '\005'
						nextScene = 21;
						break;

					case 6: // '\006'
						nextScene = 22;
						break;

					default:
						nextScene = (byte) (15 + itemIndexes[difficulty]);
						break;
					}
				} 
				else
				{
					nextScene = 120;
				}
			}
			screenId = 100;
			subState = 0;
			fadingOut = false;
			animating = false;
			// Drops the image references and zeroes score and all seven bonusTable entries, so the
			// next round starts from zero.
			backgrounds = null;
			images = null;
			frameImages = null;
			score = 0;
			for (int j1 = 0; j1 < 7; j1++) {
				bonusTable[j1] = 0;
            }
			break;
		}
		return -1;
	}

	private void paintShop(Graphics g) {
		// Only mode2 value 2 draws anything.
		switch (mode2) {

		case 2: // '\002'
			fillRect(g, 0, 0, screenWidth, screenHeight, 243, 66, 111);
			g.setClip(11, 12, 218, 271);
			// Tiles a 14 by 6 brick pattern of 40 by 20 cells. Odd rows start 20 pixels further
			// left, and the clip keeps the tiles inside the frame.
			for (byte byte0 = 0; byte0 < 14; byte0++) {
				for (byte byte1 = 0; byte1 < 6; byte1++) {
					if (byte0 % 2 == 0) {
						g.drawImage(menuImages[9], 11 + byte1 * 40, 11 + 20
								* byte0, 20);
					} else {
						g.drawImage(menuImages[9], byte1 * 40 - 9, 11 + 20
								* byte0, 20);
					}
				}
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			drawImageClipped(g, menuImages[7], 10, 11, 4, 4, 10, 11);
			drawImageClipped(g, menuImages[7], 226, 11, 4, 4, 222, 11);
			drawImageClipped(g, menuImages[7], 10, 281, 4, 4, 2, 281);
			drawImageClipped(g, menuImages[7], 226, 281, 4, 4, 214, 281);
			fillRect(g, 14, 11, screenWidth - 28, 2, 191, 5, 72);
			fillRect(g, 14, 283, screenWidth - 28, 2, 191, 5, 72);
			fillRect(g, 10, 15, 2, 266, 191, 5, 72);
			fillRect(g, 228, 15, 2, 266, 191, 5, 72);
			// Anchor 20 is TOP | LEFT in MIDP Graphics. Later, 40 is BOTTOM | RIGHT and 36 is
			// BOTTOM | LEFT.
			g.drawImage(menuImages[0], 36, 0, 20);
			for (byte byte2 = 0; byte2 < 22; byte2++) {
				g.drawImage(menuImages[1], 76 + (byte2 << 2), 4, 20);
			}

			g.drawImage(menuImages[2], 164, 0, 20);
			g.drawImage(menuImages[3], 67, 10, 20);
			g.drawImage(menuImages[4], 87, 10, 20);
			g.drawImage(images[3], screenWidth - 7, screenHeight, 40);
			g.drawImage(menuImages[8], 162, screenHeight - 7, 36);
			fillRect(g, 19, 234, 201, 43, 247, 64, 107);
			drawImageClipped(g, menuImages[7], 18, 233, 4, 4, 18, 220);
			drawImageClipped(g, menuImages[7], 217, 233, 4, 4, 213, 220);
			drawImageClipped(g, menuImages[7], 18, 273, 4, 4, 10, 256);
			drawImageClipped(g, menuImages[7], 217, 273, 4, 4, 205, 256);
			fillRect(g, 20, 233, 199, 2, 191, 5, 72);
			fillRect(g, 20, 276, 199, 2, 191, 5, 72);
			fillRect(g, 18, 236, 2, 39, 191, 5, 72);
			fillRect(g, 219, 236, 2, 39, 191, 5, 72);
			// grid[row][0] is the current step of the selected row and grid[row][1] its limit. The
			// price is prices[step + 3 * row] * 10000; for row 1 at step 2 it is prices[5] *
			// 10000. A balance at or below the price shows a message and hides the price.
			if (grid[animStep][0] < grid[animStep][1]) {
				if (stats[1] <= prices[grid[animStep][0] + 3 * animStep] * 10000) {
					TextRenderer.drawText(g, "\u4F59\u989D\u4E0D\u8DB3.", 32,
							242, 0, 0, 213, 0);
				} else {

					drawSplitText(g, "\u4EF7\u683C:",
							(new StringBuffer()).append(
									prices[grid[animStep][0] + 3 * animStep] * 10000)
									.append(
											"").toString(), 32, 239, 0, 0);
					TextRenderer.drawText(g, talentNames[animStep], 32, 257, 0,
							0, 213, 0);
				}
			} else {
				TextRenderer.drawText(g, "\u6240\u6709\u7279\u8BAD\u5747\u5B8C\u6210", 32,
						240, 0, 0, 213, 0);
			}
			drawNumber(g, menuImages[6], stats[1], 164, 11, 7, 9);
			g.setClip(0, 0, screenWidth, screenHeight);
			// Six rows, 29 pixels apart. The selected row uses menuImages[11], placed one pixel up
			// and to the left of the normal marker.
			for (byte byte3 = 0; byte3 < 6; byte3++) {
				if (byte3 == animStep) {
					g.drawImage(menuImages[11], 43, 45 + 29 * byte3, 20);
				} else {
					g.drawImage(menuImages[10], 44, 46 + 29 * byte3, 20);
				}
				if (byte3 <= 2) {
					TextRenderer.drawText(g, labels[byte3], 53, 52 + 29
							* byte3, 0, 0, screenWidth, 0);
					// Rows 0 to 2 draw up to grid[row][1] pips, with width barOffsets[row] and
					// source shift barOffsets[row + 11]. A filled pip is drawn over each empty one
					// whose index is below grid[row][0].
					for (byte byte4 = 0; byte4 < grid[byte3][1]; byte4++) {
						drawImageClipped(g, images[27], 113 + byte4 * 20, 52
								+ byte3 * 29, barOffsets[byte3], 17, (113 - barOffsets[byte3 + 11])
								+ byte4 * 20, 52 + byte3 * 29);
						if (grid[byte3][0] > byte4 && grid[byte3][0] != 0) {
							drawImageClipped(g, images[24], 113 + byte4 * 20, 52
									+ byte3 * 29, barOffsets[byte3], 17, (113 - barOffsets[byte3 + 11])
									+ byte4 * 20, 52 + byte3 * 29);
						}
					}

				} else if (byte3 == 5) {
					TextRenderer.drawText(g, "\u4F53\u529B", 53, 50 + byte3 * 29, 0,
							0, screenWidth, 0);
					// Row 5 always draws three pips with a fixed width of 15 and a source x of
					// -61.
					for (byte byte5 = 0; byte5 < 3; byte5++) {
						drawImageClipped(g, images[27], 113 + byte5 * 20, 53
								+ byte3 * 29, 15, 17, -61 + byte5 * 20, 53 + byte3
								* 29);
						if (grid[byte3][0] > byte5 && grid[byte3][0] != 0) {
							drawImageClipped(g, images[24], 113 + byte5 * 20, 53
									+ byte3 * 29, 15, 17, -61 + byte5 * 20, 53 + byte3
									* 29);
						}
					}

				} else {
					TextRenderer.drawText(g, labels[byte3 + 2], 53, 50 + byte3
							* 29, 0, 0, screenWidth, 0);
					// Rows 3 and 4 read labels and barOffsets one entry further on (row + 1 and
					// row + 12), because row 5 is handled apart.
					for (byte byte6 = 0; byte6 < 3; byte6++) {
						drawImageClipped(g, images[27], 113 + byte6 * 20, 52
								+ byte3 * 29, barOffsets[byte3 + 1], 17, (113 - barOffsets[byte3 + 12])
								+ byte6 * 20, 52 + byte3 * 29);
						if (grid[byte3][0] > byte6 && grid[byte3][0] != 0) {
							drawImageClipped(g, images[24], 113 + byte6 * 20, 52
									+ byte3 * 29, barOffsets[byte3 + 1], 17, (113 - barOffsets[byte3 + 12])
									+ byte6 * 20, 52 + byte3 * 29);
						}
					}

				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Only a sequence with all three slots used (difficulty 3 or more) advances the calendar.
	 * Otherwise control passes to finishRound.
	 */
	private void finishSequence() {
		if (difficulty >= 3) {
			resultCode = -1;
			for (byte byte1 = 0; byte1 < 3; byte1++) {
				itemIndexes[byte1] = -1;
            }
			difficulty = 0;
			mode2 = 6;
			animStep = 0;
			activityCode = -1;
			aux = 0;

			// advance each date by three days, rolling over into the next month
			for (int i = 0; i < 3; i++) 
			{
				currentDate[i][1] += 3;
				
				// A single rollover is enough for a three-day step. For example, day 30 of a month
				// with 31 days becomes day 33, then day 2 of the next month.
				if (currentDate[i][1] > calendarDays[currentDate[i][0] - 1][0]) 
				{
					currentDate[i][1] -= (int) calendarDays[currentDate[i][0] - 1][0];
					currentDate[i][0]++;
				}
			}

			// Only row 0's date is tested. Fixed month and day pairs set mode 1 with action 60 or
			// mode 5, and month 12 day 14 sets mode 2 with action 100. When no pair matches,
			// action keeps its previous value.
			mode = 0;
			if (currentDate[0][0] == 2) {
				if (currentDate[0][1] == 6) {
					action = 60;
					mode = 1;
				} else if (currentDate[0][1] == 3) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 4) {
				if (currentDate[0][1] == 4) {
					action = 60;
					mode = 1;
				} else if (currentDate[0][1] == 1) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 6) {
				if (currentDate[0][1] == 5) {
					action = 60;
					mode = 1;
				} else if (currentDate[0][1] == 2) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 8) {
				if (currentDate[0][1] == 6) {
					action = 60;
					mode = 1;
				} else if (currentDate[0][1] == 3) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 10) {
				if (currentDate[0][1] == 7) {
					action = 60;
					mode = 1;
				} else if (currentDate[0][1] == 4) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 12) {
				if (currentDate[0][1] == 5) {
					action = 60;
					mode = 1;
				} else if (currentDate[0][1] == 2) {
					mode = 5;
				} else if (currentDate[0][1] == 14) {
					action = 100;
					mode = 2;
				}
			}
			// An action from 0 to 49 leads to scene 80 with the matching event script; any other
			// value goes to scene 12.
			if (action >= 0 && action < 50) {
				nextScene = 80;
				currentScript = (new StringBuffer()).append("event").append("_")
						.append(action).toString();
			} else {
				nextScene = 12;
			}
			screenId = 100;
		} 
		else {
			finishRound();
		}
	}
}
