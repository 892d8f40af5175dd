/*
 * Runs a ten-round memory mini-game: foods and their prices are shown for a timed period, then the
 * player enters the total price of a random purchase of some of those foods. The constructor sizes
 * its arrays from the day's tier (game.dayTiers[3 + game.dayIndex], 0 to 2), loads images and
 * picks the foods and prices once. paint is called every frame and both draws and advances a state
 * machine from showing (0) through a covering animation (1) to buying (2, or 3 while prices are
 * viewed). game.score serves as the frame timer of each phase, and each round ends with a short
 * result animation before buildSequence draws the next purchase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FoodPickGame {
	GameCanvas game;
	/**
	 * Tier 0 shows 4 foods and buys 2, tier 1 shows 5 and buys 3, tier 2 shows 6 and buys 3; code
	 * reads this at index tier and tier + 3.
	 */
	private byte[] itemCounts = { 4, 5, 6, 2, 3, 3 }; // 按难度：前三项为展示的食物数量，后三项为购买序列长度
	/**
	 * foodNames, prices, widths, offsets and xOffsets are parallel arrays indexed by food id 0 to
	 * 9.
	 */
	private String[] foodNames;
	private byte[] prices;
	/**
	 * Per tier, multiplied by 10 in paint to give the buying phase's frame limit, e.g. 80 frames
	 * at tier 0.
	 */
	private byte[] timeLimits;
	/**
	 * Number of peek icon sets drawn on the buying screen.
	 */
	public byte peeksLeft;
	private byte[] widths;
	/**
	 * Each entry is the sum of the widths before it (45 = 23 + 22, 213 = 185 + 28), so the foods
	 * sit side by side in the sprite sheet images[15].
	 */
	private short[] offsets;
	/**
	 * Per-food x nudge added to both the clip window and the sheet position when a food is drawn.
	 */
	private byte[] xOffsets;
	/**
	 * One row per tier, eleven entries each.
	 */
	public byte[][] rewardTable;
	private byte[] selectedIds; // 本局随机选出的食物
	private byte[] currentPrices; // 当前售价表，当前轮食物的实际价格，有一定波动
	public short[] sequence; // 购买序列，最后一项为总价
	public byte state; // 0为展示，1为展示结束动画，2为购买，3为购买时查看价格
	private byte frameCounter; // 状态1的动画帧计数
	public byte[] playerInputs; // 玩家输入的数字，-1为未输入
	/**
	 * Only the values 1 and 2 produce a result image in paint.
	 */
	public byte[] results; // 每轮的结果，超时记为2
	public byte correctCount;
	public byte currentRound; // 当前轮次，共10轮
	public byte animStep; // 结果动画阶段，-1为无动画
	
	public FoodPickGame(GameCanvas game) {
		foodNames=new String[]{"咖啡", "摩卡", "小蛋糕", "大蛋糕", "甜点", "面包圈", "妙芙", "布丁", "华夫饼", "三明治"};
		prices=new byte[]{55, 40, 30, 50, 60, 30, 25, 15, 20, 20};
		timeLimits=new byte[]{8, 12, 17};//倒计时要用
			peeksLeft=3;
			widths=new byte[]{23, 22, 25, 23, 23, 25, 22, 22, 28, 24};
			offsets=new short[]{0, 23, 45, 70, 93, 116, 141,  163, 185, 213};
			xOffsets=new byte[]{2, 2, 1, 2, 2, 1, 2, 2, -1, 1};
			rewardTable=new byte[][]{{0, 0, 0, 0, 0, 1, 4, 8, 12, 16, 20}, {0, 0, 0, 0, 0, 1, 5, 10, 15, 20, 25}, {0, 0, 0, 0, 0, 1, 6, 12, 18, 24, 30}};
						animStep=-1;	
		this.game=game;
		this.selectedIds=new byte[itemCounts[game.dayTiers[3+game.dayIndex]]];//被选中的食物，数字就是代号
		this.currentPrices=new byte[10];
		// One slot more than the purchase length holds the total, so tier 1 gives 3 items plus
		// total, length 4; a tier outside 0 to 2 would index past itemCounts.
		this.sequence=new short[itemCounts[game.dayTiers[3+game.dayIndex]+3]+1];
		this.results=new byte[10];
		this.playerInputs=new byte[5];
		// initRound runs only here, so the chosen foods and their prices stay fixed for all ten
		// rounds.
		loadImages();
		initRound();
	}

	private void initRound() {
		byte picked = 0;
		byte clashes = 0;
		byte[] addNum = { 0, 2, 4 };
		for (byte i = 0; i < 10; i++) {
			switch (this.game.dayTiers[3 + this.game.dayIndex]) {
			case 0:
				this.currentPrices[i] = this.prices[i];
				break;
			case 1:
				// Tier 1 adds one of 0, 2 or 4 to the base price, so coffee at 55 can become 57;
				// tier 2 adds up to 9.
				this.currentPrices[i] = (byte) (this.prices[i] + addNum[this.game.random(0, 2)]);
				break;
			case 2:
				this.currentPrices[i] = (byte) (this.prices[i] + this.game.random(0, 9));
				break;
			}
		}
		// Draws random ids and rejects duplicates; clashes counts the clashes and is reset before
		// the next draw.
		do {
			byte randomId = (byte) this.game.random(0, 9);
			for (byte j = 0; j < picked; j = (byte) (j + 1)) {
				if (this.selectedIds[j] == randomId) {
					clashes = (byte) (clashes + 1);
				}
			}
			if (clashes == 0) {
				this.selectedIds[picked] = randomId;
				picked = (byte) (picked + 1);
			} else {
				clashes = 0;
			}
		} while (picked < this.selectedIds.length);
	}

	/**
	 * Clears the five input digits and game.selectedSlot, then draws items with repeats allowed from the
	 * shown foods. The total uses the current prices, so 55 plus 40 gives 95.
	 */
	private void buildSequence() {
		for (byte i = 0; i < this.playerInputs.length; i = (byte) (i + 1)) {
			this.playerInputs[i] = -1;
		}
		this.game.selectedSlot = 0;
		// The total slot is summed into below, so it must be zeroed for each new purchase.
		this.sequence[this.sequence.length - 1] = 0;
		for (byte i = 0; i < this.itemCounts[this.game.dayTiers[3 + this.game.dayIndex] + 3]; i = (byte) (i + 1)) {
			// Ids come from selectedIds, so every bought food is one that was shown.
			this.sequence[i] = this.selectedIds[this.game.random(0, this.selectedIds.length - 1)];
			int length = this.sequence.length - 1;
			this.sequence[length] = (short) (this.sequence[length] + this.currentPrices[this.sequence[i]]);
		}
	}

	/**
	 * Each call draws one frame and advances timers and states, so the frame rate sets the game's
	 * speed.
	 */
	public final void paint(Graphics g) {
		if (this.state != 1) {
			g.drawImage(this.game.images[0], 188, 221, 20);
		}
		switch (this.state) {
		case 0:
		case 1:
			g.drawImage(this.game.images[2], 44, 22, 20);
			g.drawImage(this.game.images[4], 128, 28, 20);
			g.drawImage(this.game.images[12], 9, this.game.screenHeight - 3, 36);
			if (this.state == 1) {
				this.frameCounter = (byte) (this.frameCounter + 1);
			}
			// Foods 0 to 2 form the top row and 3 to 5 a second row, 65 pixels apart from x = 45;
			// e.g. food 4 draws at 45 + 65 = 110 plus its xOffset.
			for (int i = 0; i < this.itemCounts[this.game.dayTiers[3 + this.game.dayIndex]]; i++) {
				if (i >= 3) {
					this.game.drawImageClipped(g, this.game.images[15],
							(i - 3) * 65 + 45 + this.xOffsets[this.selectedIds[i]], 145, this.widths[this.selectedIds[i]],
							26, ((i - 3) * 65 + 45) - this.offsets[this.selectedIds[i]] + this.xOffsets[this.selectedIds[i]], 145);
					TextRenderer.drawText(g, this.foodNames[this.selectedIds[i]], ((i - 3) * 65) + 57, 178, 1, 16777215,
							this.game.screenWidth,0);
					// Prices are shown with two zeros appended, so a stored 55 reads 5500.
					TextRenderer.drawText(g, new StringBuffer().append(this.currentPrices[this.selectedIds[i]]).append("00").toString(),
							((i - 3) * 65) + 57, 204, 1, 16777215, this.game.screenWidth,0);
				} else {
					this.game.drawImageClipped(g, this.game.images[15],
							(i * 65) + 45 + this.xOffsets[this.selectedIds[i]], 78, this.widths[this.selectedIds[i]], 26,
							(((i * 65) + 45) - this.offsets[this.selectedIds[i]]) + this.xOffsets[this.selectedIds[i]], 78);
					TextRenderer.drawText(g, this.foodNames[this.selectedIds[i]], (i * 65) + 57, 102, 1, 16777215,
							this.game.screenWidth,0);
					TextRenderer.drawText(g, new StringBuffer().append(this.currentPrices[this.selectedIds[i]]).append("00").toString(),
							(i * 65) + 57, 130, 1, 16777215, this.game.screenWidth,0);
				}
			}
			if (this.state == 1) {
				// Frames 1 to 10 draw images[1] at five spots for two frames each; frame 11 enters
				// the buying state and builds the first purchase.
				switch (this.frameCounter) {
					case 1:
					case 2:
						g.drawImage(this.game.images[1], 85, 60, 20);
						break;
					case 3:
					case 4:
						g.drawImage(this.game.images[1], 35, 110, 20);
						break;
					case 5:
					case 6:
						g.drawImage(this.game.images[1], 180, 90, 20);
						break;
					case 7:
					case 8:
						g.drawImage(this.game.images[1], 55, 150, 20);
						break;
					case 9:
					case 10:
						g.drawImage(this.game.images[1], 165, 140, 20);
						break;
					case 11:
						g.drawImage(this.game.images[0], 185, 221, 20);
						this.state = 2;
						this.frameCounter = 0;
						buildSequence();
						break;
				}
				// State 1 leaves the switch here, so the showing timer below does not advance
				// during the animation.
				break;
			}
			// The showing phase lasts 1200 frames; the sound starts looping on frame 3 and is
			// stopped when the phase ends.
			this.game.score++;
			if (1200 <= this.game.score) {
				this.game.score = 0;
				this.state = 1;
				this.game.sound.stop();
			} else if (3 == this.game.score) {
				this.game.sound.play(301, true);
			}
			// The bar shrinks with elapsed frames: at score 600 the clip width is 160 - 80 = 80.
			g.setClip(54, 259, 160 - ((this.game.score * 160) / 1200), 7);
			break;
		case 2:
		case 3:
			g.drawImage(this.game.images[11], 57, 26, 20);
			g.drawImage(this.game.images[25], 22, this.game.screenHeight - 2, 36);
			g.drawImage(this.game.images[13], 85, this.game.screenHeight - 2, 36);
			g.drawImage(this.game.images[14], 172, this.game.screenHeight - 2, 36);
			// Tier 0 shows the two bought foods with one images[16] between them; tiers 1 and 2
			// show three foods with two.
			switch (this.game.dayTiers[3 + this.game.dayIndex]) {
			case 0:
				for (int i = 0; i < 2; i++) {
					this.game.drawImageClipped(g, this.game.images[15], (i * 65) + 75 + this.xOffsets[this.sequence[i]], 96,
							this.widths[this.sequence[i]], 26,
							(((i * 65) + 75) - this.offsets[this.sequence[i]]) + this.xOffsets[this.sequence[i]], 96);
					TextRenderer.drawText(g, this.foodNames[this.sequence[i]], (i * 65) + 87, 128, 1, 16777215,
							this.game.screenWidth, 0);
				}
				g.drawImage(this.game.images[16], 114, 100, 20);
				break;
			case 1:
			case 2:
				for (int i = 0; i < 3; i++) {
					this.game.drawImageClipped(g, this.game.images[15], (i * 65) + 45 + this.xOffsets[this.sequence[i]], 96,
							this.widths[this.sequence[i]], 26,
							(((i * 65) + 45) - this.offsets[this.sequence[i]]) + this.xOffsets[this.sequence[i]], 96);
					TextRenderer.drawText(g, this.foodNames[this.sequence[i]], (i * 65) + 57, 128, 1, 16777215,
							this.game.screenWidth, 0);
				}
				g.drawImage(this.game.images[16], 84, 100, 20);
				g.drawImage(this.game.images[16], 150, 100, 20);
				break;
			}
			g.drawImage(this.game.images[18], 31, 150, 20);
			g.drawImage(this.game.images[17], 71, 167, 20);
			GameCanvas.fillRect(g, 86, 164, 82, 19, 4, 66, 69);
			GameCanvas.fillRect(g, 87, 163, 80, 21, 4, 66, 69);
			// Only entered digits are drawn, 13 pixels apart; -1 leaves a place blank.
			for (int i = 0; i < 5; i++) {
				if (this.playerInputs[i] != -1) {
					GameCanvas.drawNumber(g, this.game.images[19], this.playerInputs[i], 92 + (i * 13), 166, 12, 14);
				}
			}
			g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
			// One icon set per remaining peek, 58 pixels apart, alternating images with
			// game.frameToggle.
			for (int i = 0; i < this.peeksLeft; i++) {
				if (this.game.frameToggle == 0) {
					g.drawImage(this.game.images[20], ((i * 58) + 12), 218, 20);
					g.drawImage(this.game.images[22], (i * 58) + 52, 218, 20);
				} else {
					g.drawImage(this.game.images[21], ((i * 58) + 15), 219, 20);
					g.drawImage(this.game.images[23], (i * 58) + 52, 219, 20);
				}
				g.drawImage(this.game.images[26], ((i * 58) + 25), 211 + this.game.frameToggle, 20);
				g.drawImage(this.game.images[24], ((i * 58) + 32), 221 + this.game.frameToggle, 20);
			}
			// While prices are viewed, the shown foods and prices are redrawn over a frame; text x
			// steps by 64 through the shift while images step by 65.
			if (this.state == 3) {
				this.game.drawFrame(g, 22, 92, 211, 105, 10, 0, 188);
				for (int i = 0; i < this.itemCounts[this.game.dayTiers[3 + this.game.dayIndex]]; i++) {
					if (i >= 3) {
						this.game.drawImageClipped(g, this.game.images[15],
								(i - 3) * 65 + 45 + this.xOffsets[this.selectedIds[i]], 135, this.widths[this.selectedIds[i]],
								26, ((i - 3) * 65 + 45) - this.offsets[this.selectedIds[i]] + this.xOffsets[this.selectedIds[i]], 135);
						TextRenderer.drawText(g, this.foodNames[this.selectedIds[i]], ((i - 3) << 6) + 56, 168, 1, 16777215,
								this.game.screenWidth, 0);
						TextRenderer.drawText(g, new StringBuffer().append(this.currentPrices[this.selectedIds[i]]).append("00").toString(),
								((i - 3) << 6) + 58, 183, 1, 16777215, this.game.screenWidth, 0);
					} else {
						this.game.drawImageClipped(g, this.game.images[15],
								(i * 65) + 45 + this.xOffsets[this.selectedIds[i]], 68, this.widths[this.selectedIds[i]], 26,
								(((i * 65) + 45) - this.offsets[this.selectedIds[i]]) + this.xOffsets[this.selectedIds[i]], 68);
						TextRenderer.drawText(g, this.foodNames[this.selectedIds[i]], (i << 6) + 56, 100, 1, 16777215,
								this.game.screenWidth, 0);
						TextRenderer.drawText(g, new StringBuffer().append(this.currentPrices[this.selectedIds[i]]).append("00").toString(),
								(i << 6) + 58, 116, 1, 16777215, this.game.screenWidth, 0);
					}
				}
			}
			// A game.score of -1 marks the round timer as stopped. The timer also pauses while
			// prices are viewed (state 3) or a result animation plays.
			if (this.game.score != -1) {
				if (this.state != 3 && this.animStep == -1) {
					this.game.score++;
				}
				// E.g. tier 2 allows 170 frames; on reaching the limit the round is recorded as 2
				// and the result animation begins.
				if (this.timeLimits[this.game.dayTiers[3 + this.game.dayIndex]] * 10 <= this.game.score) {
					this.game.score = -1;
					this.results[this.currentRound] = 2;
					this.animStep = 0;
					this.game.sound.play(224, false);
				}
			}
			// At tier 1 (120 frames) a score of 60 leaves 160 - 80 = 80 pixels.
			g.setClip(54, 259, 160 - ((this.game.score * 160)
					/ (this.timeLimits[this.game.dayTiers[3 + this.game.dayIndex]] * 10)), 7);
			break;
		}
		// Eighty 2-pixel tiles span the 160-pixel bar, trimmed by the clip set above to the
		// remaining time.
		for (int i = 0; i < 80; i++) {
			g.drawImage(this.game.images[3], (i * 2) + 54, 259, 20);
		}
		// The clip is reset so the result images are not cut by the bar clip.
		g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
		// The animation lasts five frames: two of the first image, two of the second, then the
		// round advances.
		if (this.animStep != -1) {
			this.animStep = (byte) (this.animStep + 1);
			switch (this.animStep) {
			case 1:
			case 2:
				switch (this.results[this.currentRound]) {
				case 1:
					g.drawImage(this.game.images[5], 100, 160, 20);
					break;
				case 2:
					g.drawImage(this.game.images[8], 127, 150, 20);
					break;
				}
				break;
			case 3:
			case 4:
				switch (this.results[this.currentRound]) {
				case 1:
					g.drawImage(this.game.images[6], 100, 154, 20);
					break;
				case 2:
					g.drawImage(this.game.images[9], 98, 150, 20);
					break;
				}
				break;
			case 5:
				this.animStep = -1;
				byte nextRound = (byte) (this.currentRound + 1);
				this.currentRound = nextRound;
				// Setting score to 0 also restarts the timer that -1 had stopped.
				this.game.score = 0;
				// After the tenth round control passes to screen 35 and this frame ends without
				// the last clip reset.
				if (nextRound >= 10) {
					this.game.busyFlag = 1;
					this.game.activityCode = 35;
					this.game.loadScreen(35);
					return;
				}
				// The next purchase is drawn from the same shown foods and prices.
				buildSequence();
				break;
			}
		}
		g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
	}

	/**
	 * paint indexes game.images by these slot numbers, so moving a slot means changing paint as
	 * well.
	 */
	private void loadImages() { //加载本小游戏的贴图
		this.game.paletteLoader = new PaletteImageLoader();
		this.game.introImages = new Image[9];
		this.game.introImages[0] = GameCanvas.loadImage("miniGame_4/mini_4_0");
		this.game.introImages[3] = GameCanvas.loadImage("timer/timerImg_1");
		this.game.introImages[6] = GameCanvas.loadImage("miniGame_2/mini_2_10");
		this.game.introImages[7] = GameCanvas.loadImage("miniGame_4/mini_4_5");
		this.game.images = new Image[30];
		for (byte i = 0; i < 3; i = (byte) (i + 1)) {
			this.game.images[i] = GameCanvas.loadImage(new StringBuffer().append("miniGame_4/miniObj_4_").append(i).toString());
			this.game.images[i + 16] = GameCanvas.loadImage(new StringBuffer().append("miniGame_4/miniObj_4_").append(i + 14).toString());
		}
		this.game.images[3] = GameCanvas.loadImage("timer/timerImg_2");
		for (byte i = 0; i < 11; i = (byte) (i + 1)) {
			// Slots 4 to 14 take files 3 to 13, e.g. images[14] from miniObj_4_13.
			this.game.images[i + 4] = GameCanvas.loadImage(
					new StringBuffer().append("miniGame_4/miniObj_4_").append(i + 3).toString());
		}
		this.game.images[15] = GameCanvas.loadImage("miniGame_3/miniObj_3_0");
		for (byte i = 0; i < 2; i = (byte) (i + 1)) {
			// Each pass fills slots 20/21 from files 17/18, 24/25 from files 19/20 and 27/28 from
			// miniGame_3 files 9/10.
			this.game.images[i + 20] = GameCanvas.loadImage(new StringBuffer().append("miniGame_4/miniObj_4_").append(i + 17).toString());
			this.game.images[i + 24] = GameCanvas.loadImage(new StringBuffer().append("miniGame_4/miniObj_4_").append(i + 19).toString());
			this.game.images[i + 27] = GameCanvas.loadImage(new StringBuffer().append("miniGame_3/miniObj_3_").append(i + 9).toString());
		}
		// Mirrored copies of files 17 and 18, drawn at x offset 52 within each peek icon set.
		this.game.images[22] = this.game.loadMirrorImage("miniGame_4/miniObj_4_17");
		this.game.images[23] = this.game.loadMirrorImage("miniGame_4/miniObj_4_18");
		this.game.images[26] = GameCanvas.loadImage("gameSelect/mapObj_10");
		// Both palettes must be set before the number font loads, since replaceColors reads them;
		// afterwards they and the loader are dropped.
		this.game.paletteLoader.srcPalette = this.game.readDataTable(1, 3, "paletteSRC_15");
		this.game.paletteLoader.dstPalette = this.game.readDataTable(1, 3, "paletteNEW_15");
		this.game.images[19] = this.game.paletteLoader.loadImage("fontImg/numFont_3", 1);
		this.game.paletteLoader.srcPalette = null;
		this.game.paletteLoader.dstPalette = null;
		this.game.paletteLoader = null;
	}
}
