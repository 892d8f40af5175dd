/*
 * Draws several screens of a game on a MIDP canvas: a yes/no or notice dialog, a status screen
 * with a tab menu, a panel of locations with three plan slots, a short timed popup sequence, and a
 * decorative popup frame. Each draw method reads shared fields such as screenId, selected,
 * animStep, frameCount, stats and the layout tables, which other code fills and updates.
 * drawTransition also writes state (animFrame, activityCode, score, popupImages, finished), so it
 * steps its animation once per call and must be called once per frame. Anchor 20 used throughout
 * is Graphics.TOP|LEFT, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {
    public  Coffee midlet;
    public  GameData gameData;
    public  int frameCount;
    private byte animStep;
    public  byte state;
    public  byte mode;
    private byte animFrame;
    public  byte selectedSlot;
    public  int screenId;
    public  byte toggle;
    public  byte cursor;
    private byte aux;
    /**
     * Only row 3 is read here, indexed by animStep 0 to 2, and the text "00" is appended after it,
     * so a stored 5 is shown as 500.
     */
    private short[][] costTable;
    /**
     * Three plan slots; -1 marks an empty slot and is skipped. In drawLocations values below 8
     * index labels and values of 8 or more index itemNames (value 9 gives itemNames[1]); in
     * drawSchedule the value picks a group in barOffsets.
     */
    public  byte[] itemIndexes;
    /**
     * Index 0 is shown over bonus as "a/b", index 1 is the amount shown by the split-text helpers,
     * index 2 is shown on the first status line, and index 3 picks one of six clipped images in
     * drawSchedule.
     */
    public  int stats[];
    public  short score;
    /**
     * Read as three parallel groups of 11: entry k holds a clip width, entry 11+k a horizontal
     * image shift and entry 22+k a vertical offset.
     */
    private short[] barOffsets;
    /**
     * Despite the name, entries 0-3 are tab x positions, 4-7 tab widths and 8-11 tab image shifts;
     * only entries 12-16 are used as row y coordinates.
     */
    private short[] rowY;
    private String[] labels;
    private String[] choiceNames;
    public  int bonus;
    /**
     * Row 0 holds the highlight x at [k] and y at [7+k], row 2 the panel origin in the same
     * layout, and row 3 the highlight width at [k] and image shift at [7+k], for seven locations.
     */
    private short[][] layoutPositions;
    private String[] choiceNames2;
    private byte[] bonusValues;
    private byte[] prices;
    private String[] guestNames;
    private String[] itemNames;
    /**
     * Per location k, [3] is the number printed on the third text line, [5] the index into images,
     * [6] the x offset and [7] how far the picture is raised.
     */
    public  int[][] gridOffsets;
    /**
     * Column 0 of row animStep selects one of three price levels; drawDialog reads
     * prices[grid[animStep][0] + animStep*3].
     */
    public  byte[][] grid;
    /**
     * [0][0] is a 1-based month and [0][1] indexes the day inside calendarDays[month-1]; month 3
     * reads calendarDays[2].
     */
    public  byte[][] currentDate;
    private byte calendarDays[][];
    private byte selected;
    public  int animFrame2;
    public  int activityCode;
    public  int screenWidth;
    public  int screenHeight;
    public  Image[] images;
    private Image[] popupImages;
    private boolean finished;
    private Image bannerImage;

	/**
	 * The second argument is a dialog code, not an offset: 50 draws a question with two buttons
	 * and 51 a notice with one button layout; any other value draws nothing.
	 */
	private void drawDialog(Graphics g, int y_offset) {
        switch (y_offset) {
            case 50:
                drawFrame(g, 22, 92, 211, 105, 7, 0, 188);
                // Screen ids other than 12 and 13 still get the frame and the buttons, but no
                // message.
                switch (screenId) {
                    case 0xc: // 12
                        // animStep 0-2 reads choiceNames2[7..9] and costTable[3][0..2]; any higher
                        // step shows the fixed text instead.
                        if (animStep <= 2) {
                            TextRenderer.drawText(
                                    g,
                                    new StringBuffer()
                                            .append("\u8bb0\u5fc6")
                                            .append(choiceNames2[7 + animStep])
                                            .append(",\u4ef7\u683c")
                                            .append(costTable[3][animStep])
                                            .append(
                                                    "00\u5143,\u8d2d\u4e70\u5417?")
                                            .toString(), 35, 89, 0, 0xffffff,
                                    200, 0);
                        } else {
                            TextRenderer
                                    .drawText(g, "\u662f\u5426\u8981\u4ee550000\u5143\u8d2d\u4e70\u8bd5\u9898?", 35, 89,
                                            0, 0xffffff, 200, 0);
                        }
                        break;
                    case 0xd: // 13
                        if (selected == 2) {
                            byte labelIndex;
                            // Maps animStep to a labels index: 0-2 stay as they are, 3 and 4
                            // become 5 and 6, and 5 becomes 10, which is not a labels index but a
                            // marker for the fixed-text branch below. Example: animStep 4 reads
                            // labels[6].
                            switch (animStep) {
                                case 0:
                                case 1:
                                case 2:
                                    labelIndex = animStep;
                                    break;
                                case 3:
                                case 4:
                                    labelIndex = (byte) (animStep + 2);
                                    break;
                                case 5:
                                    labelIndex = 10;
                                    break;
                                default:
                                    labelIndex = 0;
                                    break;
                            }
                            if (labelIndex == 10) {
                                TextRenderer
                                        .drawText(
                                                g,
                                                new StringBuffer()
                                                        .append(
                                                                "\u8981\u8fdb\u884c\u4f53\u80fd\u7279\u8bad\u5417?\u4ef7\u683c\u662f ")
                                                        .append(
                                                                10000 * prices[grid[animStep][0]
                                                                        + animStep * 3]).append(
                                                                ".").toString(), 35, 89, 0, 0xffffff,
                                        200, 0);
                            } else {
                                TextRenderer
                                        .drawText(
                                                g,
                                                new StringBuffer()
                                                        .append(labels[labelIndex])
                                                        .append(
                                                                " \u662f\u5426\u8981\u7279\u8bad?\u4ef7\u683c\u662f")
                                                        .append(
                                                                10000 * prices[grid[animStep][0]
                                                                        + animStep * 3]).append(".").toString(), 35, 89,
                                        0, 0xffffff, 200, 0);
                            }
                        } else {
                            // When selected is not 2, animStep indexes itemNames and bonusValues
                            // directly, so both arrays must have an entry for every step that can
                            // reach here.
                            TextRenderer
                                    .drawText(
                                            g,
                                            new StringBuffer()
                                                    .append(itemNames[animStep]).append("\u5df2\u9009.\u4f53\u529b").append(
                                                            bonusValues[animStep]).append(
                                                            "\u5c06\u6062\u590d.\u662f\u5426\u7ee7\u7eed?")
                                                    .toString(), 35, 89,
                                    0, 0xffffff, 200, 0);
                        }
                        break;
                }
                drawYesNo(g, 1, -1);
                return;
            case 51:
                drawFrame(g, 22, 92, 211, 105, 3, 0, 188);
                switch (screenId) {
                    case 0xc: // 12
                        if (animStep <= 2) {
                            TextRenderer
                                    .drawText(
                                            g,
                                            new StringBuffer()
                                                    .append("\u4f59\u989d\u4e0d\u8db3,\u4e0d\u80fd\u8d2d\u4e70")
                                                    .append(choiceNames2[7 + animStep]).append("\u8bb0\u5fc6.").toString(), 35, 93,
                                    0, 0xffffff, 200, 0);
                        } else {
                            TextRenderer.drawText(g, "\u4f59\u989d\u4e0d\u8db3,\u65e0\u6cd5\u8d2d\u4e70\u8bd5\u9898.", 35, 93,
                                    0, 0xffffff, 200, 0);
                        }
                        break;
                    case 0xd: // 13
                        // Only selected 1 gets a message on screen 13; any other selection shows
                        // the frame and the button with no text.
                        if (selected == 1) {
                            TextRenderer.drawText(g, "\u4f59\u989d\u4e0d\u8db3,\u65e0\u6cd5\u4f11\u606f.", 35, 93,
                                    0, 0xffffff, 200, 0);
                        }
                }
                drawYesNo(g, 2, 0);
                break;
        }
    }

    /**
     * Status screen: frames for five rows, the stats, the date, up to three plan icons, a state
     * picture chosen by stats[3], and four menu tabs of which the selected one is raised and
     * animated.
     */
    private void drawSchedule(Graphics g) {
         // The row at rowY[16] is drawn here with 24 middle tiles and again by the loop below with
         // 26 tiles and a cap at 224, since i=5 also reaches rowY[16].
         g.drawImage(images[20], 113, rowY[16]-5, 20);
         for(int i=0;i<24;i++)
             g.drawImage(images[21], 120+i*4, rowY[16]-5, 20);
         g.drawImage(images[22], 216, rowY[16]-5, 20);
         for(int i=1;i<6;i++){
             g.drawImage(images[20], 113, rowY[11+i]-3, 20);
             for(int j=0;j<26;j++){
                 g.drawImage(images[21], 120+j*4, rowY[11+i]-3, 20);
             }
             g.drawImage(images[22], 224, rowY[11+i]-3, 20);
         }
         g.drawString("\u719f\u7ec3:"+stats[2], 119, 18, 20);
			
			if(stats[0]<=40) {
				g.drawString("\u4f53\u529b:"+stats[0]+"/"+bonus, 119, 66, 20);
			}
			else
				g.drawString("\u4f53\u529b:"+stats[0]+"/"+bonus, 119, 66, 20);
			
         drawSplitString(g, "\u4f59\u989d:", stats[1]+"", 119, 42, 20, 0);
         g.drawString("\u65e5\u5386:"+currentDate[0][0]+"\u6708"
         									+calendarDays[currentDate[0][0]-1][currentDate[0][1]]+"\u65e5", 119, 90, 20);
         g.drawString("\u65e5\u7a0b:", 119, 117, 20);
         for(int i=0;i<3;i++){
         	if(itemIndexes[i]!=-1){
         	     // Picks the barOffsets group for the icon: values 0-3 and anything above 11 use
         	     // group k itself, 4 uses group 6, and 5-11 use group k-1; so 4 and 7 both read
         	     // entries 6, 17 and 28.
         	     switch(itemIndexes[i]){
                  case 3:
                      // Each slot sits 18 pixels to the right of the previous one, starting at x
                      // 166.
                      drawImageClipped(g, images[24], 166+i*18, 117+barOffsets[25], barOffsets[3], 17, 166+i*18-barOffsets[14], 117+barOffsets[25]);
                      break;
                  case 4:
                      drawImageClipped(g, images[24], 166+i*18, 117+barOffsets[28], barOffsets[6], 17, 166+i*18-barOffsets[17], 117+barOffsets[28]);
                      break;
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                 	 drawImageClipped(g, images[24], 166+i*18, 117+barOffsets[22+itemIndexes[i]-1], barOffsets[itemIndexes[i]-1], 17, 166+i*18-barOffsets[11+itemIndexes[i]-1], 117+barOffsets[22+itemIndexes[i]-1]);
                 	 break;
                  default:
                 	 drawImageClipped(g, images[24], 166+i*18, 117+barOffsets[22+itemIndexes[i]], barOffsets[itemIndexes[i]], 17, 166+i*18-barOffsets[11+itemIndexes[i]], 117+barOffsets[22+itemIndexes[i]]);
                }
         	}
         	
         } 
         
         	// States 0-2 show the same picture strip at shifts 40, 10 and -20; states 3-5 share
         	// one wider strip plus a number, and any other value draws nothing here.
         	switch(stats[3]  ){
 			case 0:
 			     drawImageClipped(g, images[25], 40, 124, 30, 13, 40, 124);
 			     break;
 			case 1:
 				drawImageClipped(g, images[25], 40, 124, 30, 13, 10, 124);
 				break;
 			case 2:
 			     drawImageClipped(g, images[25], 40, 124, 32, 13, -20, 124);
                  break;
 			case 3:

 			case 4:

 			case 5:

 				// The number passed is 6 minus stats[3], so state 4 passes 2.
 				if(stats[3] == 3 ) {
 			     drawNumber(g, images[26], 3, 23, 106, 7, 9);
 				} else if(stats[3] == 4) {
 			     drawNumber(g, images[26], 2, 23, 106, 7, 9);
 				} else {
 			     drawNumber(g, images[26], 1, 23, 106, 7, 9);
 				}
			     drawImageClipped(g, images[25], 31, 124, 54, 13, -61, 124);
			      
				break;
 			} 			
         for(int i=0;i<5;i++)
             g.drawImage(images[23], 105, rowY[i+12], 20);
         // menu tabs: the selected one is raised and animated
         for(int i=0;i<4;i++){
             // The raised tab is drawn at y 127+animFrame2+20 so animFrame2 moves it; unselected
             // tabs stay at y 156.
             if(i==selected){
                 g.drawImage(images[1], 9+i*55, 127+animFrame2+20, 20);
                 drawImageClipped(g, images[4], rowY[i], 136+animFrame2+20, rowY[i+4], 16, rowY[i]-rowY[i+8], 136+animFrame2+20);
                 switch(i){
                     case 0:
                         g.drawImage(images[5], 18, 193, 20);
                         // frameCount/2%2 flips every two frames: frames 0-1 give 0, frames 2-3
                         // give 1, frame 6 gives 1 again, so each tab picture alternates at half
                         // the frame rate.
                         if(frameCount/2%2==1)
                             g.drawImage(images[6], 40, 183, 20);
                         break;
                     case 1:
                         g.drawImage(images[9], 84, 192, 20);
                         if(frameCount/2%2==1)
                             drawImageClipped(g, images[10], 73, 190, 21, 20, 73, 190);
                         else
                             drawImageClipped(g, images[10], 73, 190, 22, 20, 52, 190);
                         break;
                     case 2:
                         g.drawImage(images[7], 122, 184, 20);
                         if(frameCount/2%2==1)
                             g.drawImage(images[8], 136, 187, 20);
                         else
                             g.drawImage(images[8], 136, 191, 20);
                         break;
                     case 3:
                         drawImageClipped(g, images[11], 179, 190, 38, 39, 179, 190);
                         if(frameCount/2%2==1)
                             drawImageClipped(g, images[11], 195, 210, 25, 39, 157, 210);
                         else
                             drawImageClipped(g, images[11], 195, 210, 31, 39, 132, 210);
                         break;
                 }
             }
             else
                 drawImageClipped(g, images[2], rowY[i], 156, rowY[i+4], 16, rowY[i]-rowY[i+8], 156);
         }
         TextRenderer.drawText(g, choiceNames[selected], 120, 257, 1, 0, 220, 0);
    }

    /**
     * Location screen: screen 10 draws only the highlight, screens 11 and 14 only the bottom slot
     * bar, and any other screen adds an information panel for the selected location.
     */
    private void drawLocations(Graphics g) {
         switch(screenId){
             case 10:
                 drawImageClipped(g, images[0], layoutPositions[0][selected],
                                 layoutPositions[0][7+selected], layoutPositions[3][selected], 67,
                                 layoutPositions[0][selected]-layoutPositions[3][7+selected], layoutPositions[0][7+selected]);
                 break;
             case 11:
             case 14:
                 break;
             default:
                 // The highlight is drawn only while animFrame2 is 0, while the panel below is
                 // drawn regardless.
                 if(animFrame2==0){
                     drawImageClipped(g, images[0], layoutPositions[0][selected], layoutPositions[0][7+selected],
                                     layoutPositions[3][selected], 67, layoutPositions[0][selected]-layoutPositions[3][7+selected],
                                     layoutPositions[0][7+selected]);
                 }
                 // White 108x86 panel with a two-pixel border made of two nested one-pixel
                 // rectangles.
                 fillRect(g, layoutPositions[2][selected], layoutPositions[2][7+selected], 108, 86, 0xff, 0xff, 0xff);
                 drawRect(g, layoutPositions[2][selected], layoutPositions[2][7+selected], 108, 86, 0xad, 0x10, 0x52);
                 drawRect(g, layoutPositions[2][selected]+1, layoutPositions[2][7+selected]+1, 108-2, 86-2, 0xad, 0x10, 0x52);
                 // Locations 0 and 3 place their picture from a baseline 54 pixels down; the
                 // others use 84, lower by 30.
                 if(selected==0 || selected==3)
                     g.drawImage(images[gridOffsets[selected][5]], layoutPositions[2][selected]+gridOffsets[selected][6],
                                     layoutPositions[2][7+selected]+54-gridOffsets[selected][7], 20);
                 else
                     g.drawImage(images[gridOffsets[selected][5]], layoutPositions[2][selected]+gridOffsets[selected][6],
                                     layoutPositions[2][7+selected]+54+30-gridOffsets[selected][7], 20);
                 TextRenderer.drawText(g, choiceNames2[selected], layoutPositions[2][selected]+51, layoutPositions[2][7+selected]+4, 1, 0, screenWidth, 0);
                 // Mode 2 leaves only the title; in other modes each line is placed one
                 // TextRenderer.lineHeight below the previous one, and lineHeight<<1 is twice that
                 // height.
                 if(mode!=2){
                     switch(selected){
                         // Same three lines as the default case, but reading labels[5] and
                         // guestNames[3] instead of entries for index 3.
                         case 3:
                             TextRenderer.drawText(g, labels[5], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u8001\u677f:"+guestNames[3], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+(TextRenderer.lineHeight)+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u597d\u8bc4:"+gridOffsets[3][3], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+(TextRenderer.lineHeight)+(TextRenderer.lineHeight<<1), 0, 0, screenWidth, 0);
                             break;
                         // Location 4 has no guest or number line; it lists labels[3] and
                         // labels[4] instead.
                         case 4:
                             for(byte i=0;i<2;i++)
                                 TextRenderer.drawText(g, labels[3+i], layoutPositions[2][4]+7, layoutPositions[2][4+7]+4+TextRenderer.lineHeight+i*TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             break;
                         // Reads labels[6] and guestNames[4], so these arrays are not indexed by
                         // location here.
                         case 5:
                             TextRenderer.drawText(g, labels[6], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u8001\u677f:"+guestNames[4], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+(TextRenderer.lineHeight)+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u597d\u8bc4:"+gridOffsets[5][3], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+(TextRenderer.lineHeight)+(TextRenderer.lineHeight<<1), 0, 0, screenWidth, 0);
                             break;
                         // Location 6 lists labels[7] to labels[9] on three lines.
                         case 6:
                             for(byte i=0;i<3;i++)
                                 TextRenderer.drawText(g, labels[7+i], layoutPositions[2][6]+7, layoutPositions[2][6+7]+4+TextRenderer.lineHeight+i*TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             break;
                         default:
                             TextRenderer.drawText(g, labels[selected], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u8001\u677f:"+guestNames[selected], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+(TextRenderer.lineHeight)+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u597d\u8bc4:"+gridOffsets[selected][3], layoutPositions[2][selected]+7, layoutPositions[2][7+selected]+4+(TextRenderer.lineHeight)+(TextRenderer.lineHeight<<1), 0, 0, screenWidth, 0);
                     }
                 }
         }
         // Highlight for slot aux, 74 pixels per slot: with aux 1 the left cap is at 87, the
         // eleven 5-pixel tiles run from 91 to 141 and the right cap is at 146.
         g.drawImage(images[11], 13+aux*74, 237, 20);
         for(int column=0;column<11;column++)
             g.drawImage(images[12], 17+(aux*74)+(column*5), 237, 20);
         g.drawImage(images[13], 72+aux*74, 237, 20);
         for(int j=0;j<3;j++){
             if(itemIndexes[j]!=-1){
                 if(itemIndexes[j]<8)
                     TextRenderer.drawText(g, labels[itemIndexes[j]], 44+j*74, 242, 1, 0, screenWidth, 0);
                 else
                     TextRenderer.drawText(g, itemNames[itemIndexes[j]-8], 44+j*74, 242, 1, 0, screenWidth, 0);
             }
         }
         drawSplitText(g, "", stats[1]+"",  118, 12, 0xffffff, 0);
         // Resets the clip to the whole screen, so drawing after this method starts unclipped.
         g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Each call draws one frame of a nine-step sequence and advances animFrame; step 8 draws
     * nothing, resets animFrame to 0 and sets activityCode, so the caller sees the sequence has
     * ended.
     */
    private void drawTransition(Graphics g, int id) {
        switch (id) {
            case 32:
                switch (animFrame) {
                    case 0:
                    case 1:
                        // Steps 0 and 1 place the image at y 48 and 128, a drop of 80 per step;
                        // later steps hold it at 128.
                        g.drawImage(popupImages[0], screenWidth / 2, 48 + animFrame * 80, 3);
                        break;
                    case 2:
                    // Steps 2-7 keep the first image and show popupImages[1], [2] and [3] below
                    // it, each for two steps.
                    case 3:
                        g.drawImage(popupImages[0], screenWidth / 2, 128, 3);
                        g.drawImage(popupImages[1], screenWidth / 2, 180, 3);
                        break;
                    case 4:
                    case 5:
                        g.drawImage(popupImages[0], screenWidth / 2, 128, 3);
                        g.drawImage(popupImages[2], screenWidth / 2, 180, 3);
                        break;
                    case 6:
                    case 7:
                        g.drawImage(popupImages[0], screenWidth / 2, 128, 3);
                        g.drawImage(popupImages[3], screenWidth / 2, 180, 3);
                        break;
                    case 8:
                        animFrame = 0;
                        activityCode = 34;
                        // Releases the popup images once the sequence is over, so popupImages must
                        // be assigned again before drawPopupFrame or another id 32 run.
                        popupImages = null;
                        // Returns before the increment below so animFrame stays at 0 for the next
                        // run.
                        finished = true;
                        return;
                }
                animFrame++;
                return;
            case 33:
                switch (animFrame) {
                    case 0:
                    case 1:
                        // A score of zero or less shows popupImages[9]; a positive score shows
                        // popupImages[8].
                        if (score <= 0)
                            g.drawImage(popupImages[9], 120, 48 + animFrame * 80, 1);
                        else
                            g.drawImage(popupImages[8], 120, 48 + animFrame * 80, 1);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (score <= 0)
                            g.drawImage(popupImages[9], 120, 128, 1);
                        else
                            g.drawImage(popupImages[8], 120, 128, 1);
                        break;
                    case 8:
                        animFrame = 0;
                        activityCode = 35;
                        // Unlike id 32 this branch keeps popupImages and clears score, and it does
                        // not set finished.
                        score = 0;
                        return;
                }
                animFrame++;
                break;
        }
    }

	/**
	 * Draws a fixed box: an outer fill, one-pixel light edges and darker two- and one-pixel
	 * borders on each side, two inset panels, four corner images from popupImages[0..3] and a
	 * centred button image; popupImages must hold at least four images.
	 */
	private void drawPopupFrame(Graphics g) {
		fillRect(g, 23, 39, 191, 210, 219, 124, 0);
		fillRect(g, 21, 47, 1, 198, 0xff, 0xff, 0xff);
		fillRect(g, 216, 42, 1, 198, 0xff, 0xff, 0xff);
		fillRect(g, 32, 36, 179, 1, 0xff, 0xff, 0xff);
		fillRect(g, 27, 250, 179, 1, 0xff, 0xff, 0xff);
		fillRect(g, 22, 47, 2, 198, 80, 0, 0);
		fillRect(g, 214, 42, 2, 198, 80, 0, 0);
		fillRect(g, 32, 37, 179, 2, 80, 0, 0);
		fillRect(g, 27, 248, 179, 2, 80, 0, 0);
		fillRect(g, 25, 47, 1, 198, 80, 0, 0);
		fillRect(g, 212, 42, 1, 198, 80, 0, 0);
		fillRect(g, 32, 40, 179, 1, 80, 0, 0);
		fillRect(g, 27, 246, 179, 1, 80, 0, 0);
		fillRect(g, 28, 43, 182, 106, 229, 183, 112);
		fillRect(g, 30, 45, 178, 102, 255, 222, 174);
		g.drawImage(popupImages[0], 21, 36, 20);
		g.drawImage(popupImages[1], 211, 36, 20);
		g.drawImage(popupImages[2], 21, 245, 20);
		g.drawImage(popupImages[3], 206, 240, 20);
		// the confirm button image is loaded on first use
		if (bannerImage == null) {
			// Loaded once and kept in the field, so later calls reuse the same image.
			bannerImage = loadImage("ok");
		}
		g.drawImage(bannerImage, 120, 232, 17);
		// Lower panel: a 2-pixel darker rim is left by filling a larger rectangle and then a
		// lighter one 2 pixels inside it, the same way as the upper panel.
		fillRect(g, 28, 151, 182, 78, 229, 183, 112);
		fillRect(g, 30, 153, 178, 74, 255, 223, 173);
	}

}
