/*
 * Routes key presses for two pre-game loadout screens and an in-game menu, and loads that menu's
 * artwork. handleKeyPress and handleKeyInput fill three item slots in itemIndexes and charge
 * purchases against stats[1]. They use screenId2 as a popup code (50 to confirm, 51 to refuse),
 * toggle as the yes/no choice and aux as the next slot to fill. With no activity open and state
 * above zero, both forward keys to processKey, which moves through menu states 4, 61, 62, 63 and
 * 65. initGameImages must run after state is set to 4, since it loads images only for that state.
 */
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable
{
	public Coffee coffee;
	public SoundPlayer sound;
	public PngCodec menu;
	public PaletteImageLoader hud;
	/**
	 * Selected entry on the loadout screens: handleKeyPress cycles it over 0..3, while
	 * handleKeyInput moves it through navTable and treats 4 and 6 as special entries.
	 */
	private byte mode2;
	/**
	 * Row under the cursor inside an open activity; it wraps over 0..5 on the upgrade list (mode2
	 * 2), over 0..3 elsewhere, and over the unlocked tiers in activity 39.
	 */
	private byte subIndex;
	public byte phase;
	/**
	 * Highlighted menu entry, 1..4, while state is 4; processKey acts on it once an entry is
	 * selected.
	 */
	private byte menuIndex;
	/**
	 * Option row edited in state 63 (0 or 1), also used as the index into codeTable.
	 */
	private byte frameCount2;
	/**
	 * Menu state; 0 means no menu, and any value above zero makes the loadout handlers forward
	 * keys to processKey.
	 */
	public byte state;
	public byte resultCode;
	public byte mode;
	/**
	 * Help topic picked in state 62 (cycled over 0..2); it decides the paging rules used in state
	 * 61.
	 */
	private byte animFrame;
	public byte[] hintFlags;
	/**
	 * Last page index of help topic 0, parsed from the first line of its text.
	 */
	private byte maxIndex;
	public byte screenId2;
	/**
	 * Yes/no choice for popups, where 0 confirms and 1 declines; in state 61 it is reused as the
	 * current page number.
	 */
	public byte toggle;
	/**
	 * Option values edited in state 63: entry 0 wraps within 0..5, entry 1 within 0..4, and
	 * leaving the options sets entry 4 to 1. Being static, the values outlive any one canvas.
	 */
	public static byte[] codeTable = {2, 1, 4, 0, 0};
	private byte helpCounter;
	public byte level;
	public byte subState;
	/**
	 * Set for the length of a topic 1 page step, so that paging runs only while it is 0.
	 */
	private byte busy;
	public byte subMode;
	/**
	 * For each mode2 entry, the entry to move to for keys 2, 8, 4 and 6 (columns 0 to 3).
	 */
	private byte[][] navTable;
	/**
	 * Slot the next item goes into, 0..2; filling the last slot clamps it back to 2 and closes the
	 * activity.
	 */
	private byte aux;
	/**
	 * Three loadout slots holding an item code, or -1 when empty; key 35 starts play only when
	 * none is -1.
	 */
	public byte[] itemIndexes;
	/**
	 * Entries from index 4 give the shop price per row, in units of 10000.
	 */
	private byte[] bonusValues;
	/**
	 * For each upgrade row, [0] is the current level and [1] the highest level allowed.
	 */
	public byte[][] grid;
	/**
	 * Upgrade prices, three per row, indexed by current level + row*3 and scaled by 10000.
	 */
	private byte[] prices;
	/**
	 * Text offsets per page of help topic 1; a positive value starts the page inside the loaded
	 * chunk.
	 */
	private short[] helpFlags;
	/**
	 * Row 3 gives the activity 37 price for rows 0..2, in units of 100.
	 */
	private short[][] costTable;
	public int screenId;
	private int nextScene;
	public int activityCode;
	/**
	 * [1] is the balance that purchases are checked against and deducted from; [2] is compared
	 * with gridOffsets to unlock tiers; other entries record chosen tiers.
	 */
	public int[] stats;
	public int bonus;
	/**
	 * For each mode2 entry, the three stats[2] thresholds that unlock tiers 0..2.
	 */
	public int[][] gridOffsets;
	private String[] dialogLines;
	private Image[] menuImages;
	private Image[] popupImages;
	public Image[] images;
	private Image[] optionImages;
	private Image[] cornerImages;
	private boolean animating;

	/** 购买与升级画面的按键处理 */
	private void handleKeyPress(int keyCode) {
		switch (keyCode) {
			case -7:
				// With no activity, key -7 belongs to the menu; in activity 36 or 7 it first
				// dismisses an open popup, and only a press with no popup closes the activity.
				if (this.activityCode <= 0) {
					processKey(keyCode);
					return;
				}
				if (this.activityCode == 36) {
					if (this.screenId2 == 0) {
						this.screenId2 = 0;
						this.activityCode = -1;
						return;
					}
					this.screenId2 = 0;
					return;
				}
				if (this.activityCode == 7) {
					if (this.screenId2 == 0) {
						this.screenId2 = 0;
						this.activityCode = -1;
						// Activity 7's images are dropped when it closes.
						this.menuImages = null;
						return;
					}
					this.screenId2 = 0;
				}
				break;
			case -6:
			case -5:
			case 53:
				if (this.state <= 0) {
					// Activity 53 is the notice opened when key 35 finds an empty slot; select
					// only dismisses it.
					if (this.activityCode == 53) {
						this.activityCode = 0;
					} else {
						switch (this.mode2) {
							case 0:
								this.screenId = 12;
								this.aux = 0;
								this.animating = false;
								this.images = null;
								loadScreen(this.screenId);
								this.mode2 = 6;
								// aux becomes one past the last filled slot: slots {5,-1,-1} give
								// 1, and three filled slots give 3, which the next step clamps to
								// 2.
								for (byte slot = 0; slot < 3; slot++) {
									if (this.itemIndexes[slot] != -1) {
										this.aux = (byte) (slot + 1);
									}
								}
								if (this.aux == 3) {
									this.aux--;
								}
								break;
							case 1:
								if (this.activityCode == 36) {
									// With no popup, select looks for an empty slot. It opens
									// popup 50 if stats[1] covers bonusValues[4+subIndex]*10000,
									// else refusal 51; with all slots full nothing opens.
									if (this.screenId2 == 0) {
										byte slot = 0;
										while (true) {
											if (slot >= 3) {
												break;
											}
											if (this.itemIndexes[slot] == -1) {
												if (this.stats[1] >= this.bonusValues[4 + this.subIndex] * 10000) {
													this.screenId2 = 50;
												} else {
													this.screenId2 = 51;
												}
												this.toggle = 0;
												break;
											}
											slot++;
										}
										break;
									}
									// Only popup 50 with toggle 0 buys: item code 8+subIndex fills
									// slot aux and its price is deducted. Any other popup state is
									// just dismissed by the reset below.
									if (this.screenId2 == 50 && this.toggle == 0) {
										this.itemIndexes[this.aux] = (byte) (8 + this.subIndex);
										this.aux++;
										this.stats[1] -= this.bonusValues[4 + this.subIndex] * 10000;
										this.screenId2 = 0;
										if (this.aux >= 3) {
											this.aux = 2;
											this.activityCode = -1;
										}
									}
									this.screenId2 = 0;
									break;
								}
								this.activityCode = 36;
								this.subIndex = 0;
								break;
							case 2:
								if (this.activityCode == 7) {
									// With a popup up on the upgrade list, confirming 50 with
									// toggle 0 charges the price of the row's current level and
									// then raises that level.
									if (this.screenId2 >= 50) {
										switch (this.screenId2) {
											case 50:
												if (this.toggle == 0) {
													this.stats[1] -= this.prices[this.grid[this.subIndex][0] + this.subIndex * 3] * 10000;
													this.grid[this.subIndex][0]++;
													// Row 5 also recomputes bonus from its new level:
													// level 2 gives 100 + 2*10 = 120.
													if (this.subIndex == 5) {
														this.bonus = 100;
														this.bonus += this.grid[this.subIndex][0] * 10;
													}
												}
												break;
											default:
												break;
										}
										// -1 marks the popup closed and still passes the screenId2
										// <= 0 checks that gate cursor movement.
										this.screenId2 = -1;
										break;
									}
									// A popup opens only while the row is below its cap
									// grid[row][1] and the balance covers prices[level +
									// row*3]*10000; otherwise the key does nothing.
									if (this.grid[this.subIndex][0] < this.grid[this.subIndex][1] && this.stats[1] >= this.prices[this.grid[this.subIndex][0] + this.subIndex * 3] * 10000) {
										this.screenId2 = 50;
										this.toggle = 0;
									}
									break;
								}
								loadScreen(36);
								this.activityCode = 7;
								this.subIndex = 0;
								this.toggle = 0;
								break;
							case 3:
								this.state = 4;
								initGameImages(keyCode);
								break;
							default:
								break;
						}
					}
				} else {
					processKey(keyCode);
				}
				// The select sound plays on every path of this key, including forwarded ones.
				this.sound.play(202, false);
				return;
			case -4:
			case 54:
				// With an activity open these keys flip the yes/no choice even when no popup is
				// shown; with no menu they cycle mode2 over 0..3.
				if (this.activityCode <= 0) {
					if (this.state == 0) {
						this.mode2++;
						if (this.mode2 > 3) {
							this.mode2 = 0;
						}
					} else {
						processKey(keyCode);
					}
				} else {
					this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
				}
				this.sound.play(201, false);
				return;
			case -3:
			case 52:
				if (this.activityCode <= 0) {
					if (this.state == 0) {
						this.mode2--;
						if (this.mode2 < 0) {
							this.mode2 = 3;
						}
					} else {
						processKey(keyCode);
					}
				} else {
					this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
				}
				this.sound.play(201, false);
				return;
			case -2:
			case 56:
				// Rows move only while no popup is open; the upgrade list has six rows, matching
				// rows 0..5 of grid.
				if (this.state <= 0) {
					if (this.mode2 == 2) {
						if (this.screenId2 <= 0) {
							this.subIndex++;
							if (this.subIndex > 5) {
								this.subIndex = 0;
							}
						}
					} else if (this.screenId2 <= 0) {
						this.subIndex++;
						if (this.subIndex > 3) {
							this.subIndex = 0;
						}
					}
				} else {
					processKey(keyCode);
				}
				this.sound.play(201, false);
				return;
			case -1:
			case 50:
				if (this.state <= 0) {
					if (this.mode2 == 2) {
						if (this.screenId2 <= 0) {
							this.subIndex--;
							if (this.subIndex < 0) {
								this.subIndex = 5;
							}
						}
					} else if (this.screenId2 <= 0) {
						this.subIndex--;
						if (this.subIndex < 0) {
							this.subIndex = 3;
						}
					}
				} else {
					processKey(keyCode);
				}
				this.sound.play(201, false);
				return;
			case 35:
				// Play starts (resultCode 1, selectNextScene, loadResources(2)) only when all
				// three slots hold items; otherwise notice 53 opens.
				if (this.activityCode <= 0) {
					if (this.itemIndexes[0] != -1 && this.itemIndexes[1] != -1 && this.itemIndexes[2] != -1) {
						this.resultCode = 1;
						selectNextScene();
						loadResources(2);
						return;
					}
					this.activityCode = 53;
					return;
				}
				break;
			case 42:
				switch (this.activityCode) {
					case 7:
					case 37:
						return;
					default:
						// Key 42 empties the last filled slot and moves aux back. It is ignored in
						// activities 7 and 37, and while a menu is open outside activity 36.
						if (this.state > 0 && this.activityCode != 36) {
							return;
						}
						// Example: slots {a,b,-1} with aux 2 set aux to 1, call loadScreen(1) and
						// clear slot 1; slots {a,b,c} with aux 2 clear slot 2 and keep aux at 2.
						// aux 0 removes nothing.
						switch (this.aux) {
							case 1:
								this.sound.play(207, false);
								if (this.itemIndexes[1] == -1) {
									this.aux--;
									loadScreen(this.aux);
									this.itemIndexes[0] = -1;
									return;
								}
								break;
							case 2:
								this.sound.play(207, false);
								if (this.itemIndexes[2] == -1) {
									this.aux--;
									break;
								}
								loadScreen(this.aux);
								this.itemIndexes[2] = -1;
								return;
							default:
								return;
						}
						loadScreen(this.aux);
						this.itemIndexes[1] = -1;
						return;
				}
			default:
				break;
		}
	}

	/** 装备选择画面的按键处理 */
	private void handleKeyInput(int keyCode) {
		// Highest tier unlocked by stats[2]; activity 39 uses it to wrap the cursor.
		byte lastUnlocked = 0;
		keys: switch (keyCode) {
			case -7:
				// With no activity, key -7 opens the menu when none is open (state 4, then image
				// loading); otherwise it forwards the key to processKey.
				if (this.activityCode <= 0) {
					switch (this.state) {
						case 0:
							this.state = 4;
							initGameImages(keyCode);
							return;
						default:
							processKey(keyCode);
							return;
					}
				}
				switch (this.activityCode) {
					case 37:
					case 39:
						if (this.screenId2 == 0) {
							this.activityCode = -1;
							break keys;
						}
						this.screenId2 = 0;
						break;
					default:
						break;
				}
				return;
			case -6:
			case -5:
			case 53:
				switch (this.activityCode) {
					case 37:
						// Activity 37 acts only on an empty current slot: the first press opens a
						// popup and the next press acts on it.
						if (this.itemIndexes[this.aux] == -1) {
							if (this.screenId2 == 0) {
								if (this.itemIndexes[this.aux] == -1) {
									// Rows 0..2 cost costTable[3][row]*100, row 3 a flat 50000.
									// Example: costTable[3][1] = 300 needs stats[1] of at least
									// 30000 for popup 50.
									if (this.subIndex <= 2) {
										if (this.stats[1] < this.costTable[3][this.subIndex] * 100) {
											this.screenId2 = 51;
											this.sound.play(224, false);
											return;
										}
										this.screenId2 = 50;
										this.sound.play(217, false);
										return;
									}
									if (this.stats[1] < 50000) {
										this.screenId2 = 51;
										this.sound.play(224, false);
										return;
									}
									this.screenId2 = 50;
									this.sound.play(217, false);
									return;
								}
							} else {
								this.sound.play(217, false);
								// Refusal 51 or choosing no (toggle 1) closes the popup without
								// buying.
								if (this.screenId2 == 51) {
									this.screenId2 = 0;
									this.toggle = 0;
									return;
								}
								if (this.toggle == 1) {
									this.screenId2 = 0;
									this.toggle = 0;
									return;
								}
								this.screenId2 = 0;
								// Rows 0..2 store item code 3 and record the row in
								// hintFlags[3+aux] and stats[7]; row 3 stores code 4 and records
								// no tier.
								if (this.subIndex <= 2) {
									this.itemIndexes[this.aux] = 3;
									this.stats[1] -= this.costTable[3][this.subIndex] * 100;
									this.hintFlags[3 + this.aux] = this.subIndex;
									this.stats[7] = this.subIndex;
								} else {
									this.itemIndexes[this.aux] = 4;
									this.stats[1] -= 50000;
								}
								this.aux++;
								if (this.aux >= 3) {
									this.aux = 2;
									this.activityCode = -1;
									return;
								}
							}
						}
						break;
					case 39:
						// Activity 39 fills the slot at once, with no price or popup. Entries 0..2
						// use mode2 itself as the item code and stats[4+mode2]; entry 3 uses code
						// 5 and stats[9]; any other uses code 6 and stats[10].
						if (this.itemIndexes[this.aux] == -1) {
							if (this.mode2 <= 2) {
								this.itemIndexes[this.aux] = this.mode2;
								this.stats[4 + this.mode2] = this.hintFlags[this.aux + 3] = this.subIndex;
							} else if (this.mode2 == 3) {
								this.itemIndexes[this.aux] = 5;
								this.stats[9] = this.hintFlags[this.aux + 3] = this.subIndex;
							} else {
								this.itemIndexes[this.aux] = 6;
								this.stats[10] = this.hintFlags[this.aux + 3] = this.subIndex;
							}
							this.sound.play(217, false);
							this.aux++;
							if (this.aux >= 3) {
								this.aux = 2;
								this.activityCode = -1;
								return;
							}
						}
						break;
					// Here 51 is the notice opened by key 35; select clears it.
					case 51:
						this.activityCode = 0;
						this.sound.play(202, false);
						return;
					default:
						if (this.state > 0) {
							processKey(keyCode);
						} else {
							// Entry 4 opens the priced activity 37, entry 6 goes to screen 13
							// unless mode is 2, and any other entry opens activity 39.
							if (this.mode2 == 4) {
								this.activityCode = 37;
							} else if (this.mode2 == 6) {
								if (this.mode != 2 && this.state <= 0) {
									this.mode2 = 0;
									this.animating = false;
									this.screenId = 13;
									loadScreen(this.screenId);
								}
							} else {
								this.activityCode = 39;
							}
							this.toggle = 0;
							this.subIndex = 0;
						}
						this.sound.play(202, false);
						return;
				}
				break;
			case -4:
			case 54:
				switch (this.activityCode) {
					case 37:
						// In activity 37 these keys only flip the yes/no choice, and only while a
						// popup is up.
						if (this.screenId2 != 0) {
							this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
							this.sound.play(201, false);
						}
						break;
					default:
						if (this.state == 0) {
							if (this.activityCode <= 0) {
								// Column 3 of navTable is the neighbour for this key; with a menu
								// open the key goes to processKey instead.
								this.mode2 = this.navTable[this.mode2][3];
								this.sound.play(201, false);
								return;
							}
							break;
						}
						processKey(keyCode);
						return;
				}
				return;
			case -3:
			case 52:
				switch (this.activityCode) {
					case 37:
						if (this.screenId2 != 0) {
							this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
							this.sound.play(201, false);
						}
						break;
					default:
						if (this.state == 0) {
							if (this.activityCode <= 0) {
								this.mode2 = this.navTable[this.mode2][2];
								this.sound.play(201, false);
								return;
							}
							break;
						}
						processKey(keyCode);
						return;
				}
				return;
			case -2:
			case 56:
				switch (this.activityCode) {
					case 37:
						if (this.screenId2 == 0) {
							this.subIndex++;
							if (this.subIndex > 3) {
								this.subIndex = 0;
							}
							this.sound.play(201, false);
							return;
						}
						break;
					case 39:
						// 最高的可选等级
						for (byte tier = 0; tier < 3; tier++) {
							// Keeps the last tier whose threshold stats[2] meets: stats[2] 250
							// with thresholds {0,200,500} gives 1, so subIndex cycles 0,1,0.
							if (this.stats[2] >= this.gridOffsets[this.mode2][tier]) {
								lastUnlocked = tier;
							}
						}
						// The move sound plays only when a tier beyond 0 is available.
						if (lastUnlocked != 0) {
							this.sound.play(201, false);
						}
						this.subIndex++;
						if (this.subIndex > lastUnlocked) {
							this.subIndex = 0;
							return;
						}
						break;
					default:
						if (this.state > 0) {
							processKey(keyCode);
							return;
						}
						if (this.activityCode <= 0) {
							this.mode2 = this.navTable[this.mode2][1];
							this.sound.play(201, false);
						}
						break;
				}
				break;
			case -1:
			case 50:
				switch (this.activityCode) {
					case 37:
						if (this.screenId2 == 0) {
							this.subIndex--;
							if (this.subIndex < 0) {
								this.subIndex = 3;
							}
							this.sound.play(201, false);
							return;
						}
						break;
					case 39:
						// 最高的可选等级
						for (byte tier = 0; tier < 3; tier++) {
							if (this.stats[2] >= this.gridOffsets[this.mode2][tier]) {
								lastUnlocked = tier;
							}
						}
						if (lastUnlocked != 0) {
							this.sound.play(201, false);
						}
						// Moving back from tier 0 wraps to the highest unlocked tier.
						this.subIndex--;
						if (this.subIndex < 0) {
							this.subIndex = lastUnlocked;
							return;
						}
						break;
					default:
						if (this.state > 0) {
							processKey(keyCode);
							return;
						}
						if (this.activityCode <= 0) {
							this.mode2 = this.navTable[this.mode2][0];
							this.sound.play(201, false);
							return;
						}
						break;
				}
				break;
			case 35:
				// Unlike handleKeyPress, key 35 is checked here whatever activity is open; an
				// empty slot opens notice 51.
				if (this.itemIndexes[0] != -1 && this.itemIndexes[1] != -1 && this.itemIndexes[2] != -1) {
					this.resultCode = 1;
					selectNextScene();
					loadResources(2);
					return;
				}
				this.activityCode = 51;
				return;
			case 42:
				// Same slot removal as in handleKeyPress, but with no check on the open activity
				// or menu.
				switch (this.aux) {
					case 1:
						this.sound.play(207, false);
						if (this.itemIndexes[1] == -1) {
							this.aux--;
							loadScreen(this.aux);
							this.itemIndexes[0] = -1;
							break keys;
						}
						break;
					case 2:
						this.sound.play(207, false);
						if (this.itemIndexes[2] == -1) {
							this.aux--;
							break;
						}
						loadScreen(this.aux);
						this.itemIndexes[2] = -1;
						break keys;
					default:
						return;
				}
				loadScreen(this.aux);
				this.itemIndexes[1] = -1;
				return;
			// Digits 1 and 3 go straight to processKey, which treats them as menu shortcuts in
			// state 4.
			case 49:
			case 51:
				processKey(keyCode);
				return;
			default:
				break;
		}
	}

	/** 游戏菜单（帮助、设置等）的按键处理 */
	private void processKey(int keyCode) {
		// Set when this key picks the highlighted entry; the switch at the end then acts on
		// menuIndex.
		boolean selected = false;
		switch (keyCode) {
			case -7:
				// Key -7 backs out one level: 61 to 62, 62 to 4, 63 to 4, and 4 closes the menu.
				// Leaving the options also stops sound, sets codeTable[4] to 1 and calls
				// loadResources(1).
				switch (this.state) {
					case 4:
						this.menuImages = null;
						this.dialogLines = null;
						this.toggle = 0;
						this.state = 0;
						this.frameCount2 = 0;
						TextBox.startIndex = 0;
						TextBox.wrapFlag = 0;
						break;
					case 61:
						this.state = 62;
						this.helpCounter = 0;
						this.toggle = 0;
						break;
					case 62:
						this.state = 4;
						break;
					case 63:
						this.state = 4;
						this.sound.stop();
						codeTable[4] = 1;
						loadResources(1);
						break;
					default:
						break;
				}
				break;
			case -6:
			case -5:
			case 53:
				// In state 4 key 5 is ignored; only keys -6 and -5 select there.
				if (this.state == 4 && keyCode == 53) {
					return;
				}
				selected = true;
				if (this.menuIndex == 4) {
					// Reached from state 65, entered with menuIndex 4. toggle 0 empties the slots
					// and menu, sets nextScene 2 and screenId 100 and stops sound; toggle 1
					// returns to the menu.
					if (this.state != 4) {
						if (this.toggle == 0) {
							System.out.println("\u6309\u4e0b5\u952e\u76d81");
							this.activityCode = 0;
							this.state = 0;
							this.frameCount2 = 0;
							this.subIndex = 0;
							this.mode2 = 0;
							this.menuImages = null;
							this.dialogLines = null;
							for (byte slot = 0; slot < 3; slot++) {
								this.itemIndexes[slot] = -1;
							}
							if (this.phase == 3) {
								this.screenId2 = 39;
							}
							this.nextScene = 2;
							this.screenId = 100;
							this.sound.stop();
							return;
						}
						this.state = 4;
						this.helpCounter = 0;
						this.toggle = 0;
						TextBox.breakIndex = 0;
						TextBox.wrapFlag = 0;
						return;
					}
					break;
				}
				// Select in the options returns to the menu without running the dispatch below.
				if (this.menuIndex == 3 && this.state == 63) {
					this.state = 4;
					return;
				}
				break;
			case -4:
			case -3:
			case 52:
			case 54:
				switch (this.state) {
					case 4:
						// Of these keys only digit 4 acts in state 4, jumping to entry 4 and
						// selecting it.
						if (keyCode == 52) {
							this.menuIndex = (byte) (keyCode - 48);
							selected = true;
						}
						break;
					case 61:
						switch (keyCode) {
							case -4:
							case 54:
								// Paging depends on the topic in animFrame. Topic 0 pages up to
								// maxIndex and topic 1 up to page 13. Topics 2 and 3 page up to 6
								// and 2 through loadPage.
								switch (this.animFrame) {
									case 0:
										if (this.toggle < this.maxIndex) {
											this.toggle++;
											// A pending TextBox.breakIndex continues the text
											// where the last page stopped, unless wrapFlag is 1,
											// which restarts it at 0.
											if (TextBox.breakIndex != 0) {
												TextBox.startIndex = TextBox.breakIndex;
												TextBox.breakIndex = 0;
												if (TextBox.wrapFlag == 1) {
													TextBox.startIndex = 0;
													TextBox.breakIndex = 0;
												}
											} else {
												TextBox.startIndex = 0;
												TextBox.wrapFlag = 0;
											}
										}
										break;
									case 1:
										if (this.busy == 0) {
											this.busy = 1;
											if (this.toggle < 13) {
												this.toggle++;
												// A positive helpFlags entry starts the page inside
												// the chunk already loaded; otherwise the next chunk
												// "help_1_" + helpCounter is loaded and shown from
												// its start.
												if (this.helpFlags[this.toggle] > 0) {
													TextBox.startIndex = this.helpFlags[this.toggle];
												} else {
													this.helpCounter++;
													this.dialogLines = loadTextLines("help_1_" + this.helpCounter, 3);
													TextBox.startIndex = 0;
												}
												TextBox.wrapFlag = 0;
											}
											this.busy = 0;
										}
										break;
									case 2:
										if (this.toggle < 6) {
											this.toggle++;
											loadPage(2, this.toggle);
										}
										break;
									case 3:
										if (this.toggle < 2) {
											this.toggle++;
										}
										// Topic 3 reloads its page even when already at the last
										// one.
										loadPage(3, this.toggle);
										break;
									default:
										break;
								}
								break;
							case -3:
							case 52:
								switch (this.animFrame) {
									case 0:
										if (this.toggle > 0) {
											this.toggle--;
											if (TextBox.breakIndex != 0) {
												TextBox.startIndex = TextBox.breakIndex;
												TextBox.breakIndex = 0;
												if (TextBox.wrapFlag == 1) {
													TextBox.startIndex = 0;
													TextBox.breakIndex = 0;
												}
											} else {
												TextBox.startIndex = 0;
												TextBox.wrapFlag = 0;
											}
										}
										break;
									case 1:
										if (this.busy == 0) {
											this.busy = 1;
											if (this.toggle > 0) {
												this.toggle--;
												// Going back reloads the previous chunk when the
												// page just left began a chunk (its flag is -1 or
												// 0); a page flagged -1 itself starts at offset 0.
												if (this.helpFlags[this.toggle] != -1) {
													if (this.helpFlags[this.toggle + 1] == -1 || this.helpFlags[this.toggle + 1] == 0) {
														this.helpCounter--;
														this.dialogLines = loadTextLines("help_1_" + this.helpCounter, 3);
													}
													TextBox.startIndex = this.helpFlags[this.toggle];
												} else {
													TextBox.startIndex = 0;
												}
												System.out.println("popupYesNo : " + this.toggle);
												TextBox.wrapFlag = 0;
											}
											this.busy = 0;
										}
										break;
									case 2:
										if (this.toggle > 0) {
											this.toggle--;
											loadPage(2, this.toggle);
										}
										break;
									case 3:
										if (this.toggle > 0) {
											this.toggle--;
										}
										loadPage(3, this.toggle);
										break;
									default:
										break;
								}
								break;
							default:
								break;
						}
						break;
					case 63:
						{
							// Upper bounds per option row. Example: codeTable[0] at 5 stepped
							// right becomes 0, and at 0 stepped left becomes 5.
							byte[] optionMax = {5, 4};
							if (keyCode != -4 && keyCode != 54) {
								codeTable[this.frameCount2]--;
								if (codeTable[this.frameCount2] < 0) {
									codeTable[this.frameCount2] = optionMax[this.frameCount2];
								}
							} else {
								codeTable[this.frameCount2]++;
								if (codeTable[this.frameCount2] > optionMax[this.frameCount2]) {
									codeTable[this.frameCount2] = 0;
								}
							}
							// Only row 0 plays the move sound here.
							switch (this.frameCount2) {
								case 0:
									this.sound.play(201, false);
									break;
								default:
									break;
							}
							break;
						}
					case 65:
						// In state 65 these keys flip the yes/no choice.
						if (this.menuIndex == 4) {
							this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
						}
						break;
					default:
						break;
				}
				break;
			case -2:
			case 56:
				switch (this.state) {
					case 4:
						// Only key -2 moves the highlight, wrapping 4 back to 1; key 8 does
						// nothing in state 4.
						if (keyCode == -2) {
							this.menuIndex++;
							if (this.menuIndex > 4) {
								this.menuIndex = 1;
							}
						}
						break;
					case 62:
						this.animFrame++;
						if (this.animFrame > 2) {
							this.animFrame = 0;
						}
						break;
					case 63:
						this.frameCount2++;
						if (this.frameCount2 > 1) {
							this.frameCount2 = 0;
						}
						this.sound.play(201, false);
						break;
					default:
						break;
				}
				break;
			case -1:
			case 50:
				switch (this.state) {
					case 4:
						if (keyCode == -1) {
							this.menuIndex--;
							if (this.menuIndex < 1) {
								this.menuIndex = 4;
							}
							break;
						}
						// Digit 2 jumps to entry 2 and selects it.
						this.menuIndex = (byte) (keyCode - 48);
						selected = true;
						break;
					case 62:
						this.animFrame--;
						if (this.animFrame < 0) {
							this.animFrame = 2;
						}
						break;
					case 63:
						this.frameCount2--;
						if (this.frameCount2 < 0) {
							this.frameCount2 = 1;
						}
						this.sound.play(201, false);
						break;
					default:
						break;
				}
				break;
			case 49:
			case 51:
				switch (this.state) {
					case 4:
						// Digits 1 and 3 jump to entries 1 and 3 and select them at once.
						this.menuIndex = (byte) (keyCode - 48);
						selected = true;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		if (selected) {
			// Entry 1 resumes play, entry 2 leads into the help screens, entry 3 opens the options
			// (63) and entry 4 the confirm state 65.
			choice: switch (this.menuIndex) {
				case 1:
					this.menuImages = null;
					this.dialogLines = null;
					this.menuIndex = 0;
					this.state = 0;
					this.toggle = 0;
					this.screenId2 = 0;
					TextBox.startIndex = 0;
					TextBox.wrapFlag = 0;
					return;
				case 2:
					// From state 4, entry 2 opens topic choice 62 at topic 0; from 62 it loads the
					// topic page and title image, reads the page count and enters 61.
					switch (this.state) {
						case 4:
							this.animFrame = 0;
							this.state = 62;
							break choice;
						case 61:
							this.helpCounter = 0;
							this.state = 62;
							break;
						case 62:
							{
								this.toggle = 0;
								TextBox.startIndex = 0;
								TextBox.wrapFlag = 0;
								loadPage(1, this.animFrame);
								loadImage("gameTitle/levelName");
								// The first text line is parsed as the last page index;
								// Integer.parseInt throws NumberFormatException if that line is
								// not a number.
								this.maxIndex = (byte) Integer.parseInt(this.dialogLines[0]);
								this.state = 61;
								break choice;
							}
						default:
							break;
					}
					return;
				case 3:
					this.state = 63;
					return;
				case 4:
					this.state = 65;
					break;
				default:
					break;
			}
		}
	}

	/** 载入菜单画面所需的图片 */
	private void initGameImages(int keyCode) {
		// Requests a collection before the many image loads for state 4.
		System.gc();
		switch (this.state) {
			case 4:
				this.popupImages = new Image[4];
				this.cornerImages = new Image[4];
				// optionImages layout: 0..4 are menu art, with 1 and 4 palette-swapped copies of 0
				// and 3; 5..16 are option art; 17..19 are recoloured copies of options 6..8.
				loadImageGroup(2);
				for (byte index = 0; index < 4; index++) {
					this.cornerImages[index] = loadImage("gamePopup/popup_" + (index + 19));
				}
				this.optionImages = new Image[20];
				this.optionImages[0] = loadImage("gameMenu/gameImg_12");
				this.hud = new PaletteImageLoader();
				// Each palette pair is set on hud just before its loadImage call, so that call
				// recolours with that pair.
				this.hud.srcPalette = readDataTable(1, 3, "paletteSRC_8");
				this.hud.dstPalette = readDataTable(1, 3, "paletteNEW_8");
				this.optionImages[1] = this.hud.loadImage("gameMenu/gameImg_12", 1);
				this.optionImages[2] = loadImage("gameMenu/gameImg_13");
				this.optionImages[3] = loadImage("gameMenu/gameImg_11");
				this.hud.srcPalette = readDataTable(2, 3, "paletteSRC_4");
				this.hud.dstPalette = readDataTable(2, 3, "paletteNEW_4");
				this.optionImages[4] = this.hud.loadImage("gameMenu/gameImg_11", 1);
				this.menuImages = new Image[20];
				for (byte index = 0; index < 2; index++) {
					this.optionImages[index + 5] = loadImage("gameOption/gameOption_" + index);
					// Index 0 and 1 give slot 7 from option 0 and slot 9 from option 2, loaded
					// with loadImageFromResource; the next line fills slot 8 between them.
					this.optionImages[7 + (index << 1)] = loadImageFromResource("gameOption/gameOption_" + (index << 1));
				}
				this.optionImages[8] = loadImage("gameOption/gameOption_2");
				for (byte index = 0; index < 7; index++) {
					this.optionImages[index + 10] = loadImage("gameOption/gameOption_" + (index + 3));
				}
				this.hud.srcPalette = readDataTable(2, 3, "paletteSRC_1");
				this.hud.dstPalette = readDataTable(2, 3, "paletteNEW_1");
				for (byte index = 0; index < 3; index++) {
					this.optionImages[index + 17] = this.hud.loadImage("gameOption/gameOption_" + (index + 6), 1);
				}
				this.menuIndex = 1;
				this.toggle = 0;
				// The loader and its palettes are released once every recoloured image is built.
				this.hud.srcPalette = null;
				this.hud.dstPalette = null;
				this.hud = null;
				return;
			// For states 37, 50 and 51 the key goes to processKey; state 38 resets the popup
			// fields instead.
			case 37:
			case 50:
			case 51:
				processKey(keyCode);
				break;
			case 38:
				this.popupImages = null;
				this.toggle = 0;
				this.level = 0;
				this.screenId2 = 0;
				return;
			default:
				break;
		}
	}
}
