/*
 * Draws each mini-game screen of a canvas that keeps five scene objects and several image arrays
 * as fields. drawState picks the scene by id and lets that scene object paint its own layers. When
 * drawMode is 1, it then adds level-specific hint graphics on top: a marker that blinks with
 * frameCount, a digit drawn into it, and a pointer sprite shown only while animFrame2 is 0. After
 * each clipped draw, a full-screen setClip follows so later layers are not cut off. A few branches
 * also change state while painting, so the rate at which drawState runs sets how fast those
 * branches progress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the scene objects and shared image sets that drawState reads; screenWidth and screenHeight
 * bound every clip reset in it.
 */
public final class GameCanvas extends BufferedCanvas implements Runnable {
   public Coffee coffee;
   public SoundPlayer sound;
   public PngCodec menu;
   public PaletteImageLoader hud;
   private MiniGame introScene;
   private MiniGameView battleScreen;
   private MatchBoard brewBoard;
   private MiniGame7 effectView;
   private MiniGame8 battleState;
   public byte state;
   public byte mode;
   public byte busyFlag;
   /**
    * In scene 4, -1 shows the animated cursor; any other value shows the row and column bands
    * instead.
    */
   public byte selectedSlot;
   public byte screenId2;
   /**
    * Scene 7 draws only when this is 1.
    */
   public byte comboCount;
   /**
    * Selects which hint overlay drawState adds; each scene recognises its own set of values and
    * adds nothing for the rest.
    */
   public byte level;
   /**
    * Hints are drawn only while this is 1; scene 7 sets it to 100 when the level 16 run-in ends,
    * which also stops its unit drawing.
    */
   public byte drawMode;
   /**
    * Picks the hint placement: the highlighted box in scene 3 level 19, the marker cell (0 to 3)
    * in scene 4 level 14, and the sprite window in scene 2 levels 47 and 48.
    */
   private byte bossFlag;
   public byte[][] grid;
   public byte[] itemIndexes;
   public int screenWidth;
   public int screenHeight;
   /**
    * Scenes 2, 3, 4 and 8 draw their full screen only when this is 11; otherwise scene 3 draws
    * just its board and the others draw nothing.
    */
   public int screenId;
   /**
    * Drives the blink: frameCount / 4 % 2 is 0 for four frames and 1 for the next four, so frames
    * 0 to 3 show the highlight and frames 4 to 7 hide it.
    */
   public int frameCount;
   /**
    * Picks sprite frames by shifting clipped images left by a multiple of the frame width, and
    * gates the pointer sprites, which appear only while it is 0.
    */
   public int animFrame2;
   public Image[] images;
   public Image[][] frameImages;
   public Image[] backgrounds;
   /**
    * In most hints, index 0 is the marker, index 1 its blinking highlight drawn one pixel up and
    * left, and index 2 the digit strip passed to drawNumber.
    */
   private Image[] effectImages;
   /**
    * Pointer sprites drawn under a hint while animFrame2 is 0; scene 3 levels 33 and 35 use index
    * 1, and all other levels use index 0.
    */
   private Image[] bgImages;

   // Draws the scene with the given id, including its level-specific hint overlay.
   private void drawState(final Graphics g, final byte sid) {
      int i;
      // x, y and digit of the highlighted cell
      short[] marker;
      // Each handled case returns once its scene is drawn; scenes 5 and 6 and unknown ids draw
      // nothing.
      switch(sid) {
      case 0:
         this.drawSchedule(g);
         return;
      case 1:
         this.drawCards(g);
         return;
      case 2:
         // Two rows of three tiles, 71 px apart across and 77 px down, so the first tile sits at
         // (23, 81) and the last at (165, 158).
         if (this.screenId == 11) {
            for(i = 0; i < 2; ++i) {
               for(int j = 0; j < 3; ++j) {
                  g.drawImage(this.images[0], 23 + j * 71, 81 + i * 77, 20);
                  g.drawImage(this.images[1], 27 + j * 71, 119 + i * 77, 20);
                  g.drawImage(this.images[1], 53 + j * 71, 119 + i * 77, 20);
               }
            }

            this.drawWipe(g, 1);
            // The following setClip restores the full screen before introScene paints its grid,
            // sprites, effects and bars across the whole display.
            this.drawNumber(g, this.images[37], 0, 21, 263, 12, 14);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.introScene.drawGrid(g, 0, 3);
            this.introScene.drawStateSprites(g);
            this.introScene.drawLoseAnimation(g);
            this.introScene.drawEffects(g);
            this.introScene.drawBars(g);
            // Hint overlays for the current level are drawn after introScene's layers so they sit
            // on top.
            switch(this.level) {
            case 18:
            case 21:
            case 27:
            case 31:
            case 37:
            case 39:
               // The highlight sits one pixel up and left of the marker at (41, 71) so it frames
               // it, and the digit 1 is drawn 7 px right and 4 px down from the marker.
               if (this.drawMode == 1) {
                  g.drawImage(this.effectImages[0], 41, 71, 20);
                  if (this.frameCount / 4 % 2 == 0) {
                     g.drawImage(this.effectImages[1], 40, 70, 20);
                  }

                  this.drawNumber(g, this.effectImages[2], 1, 48, 75, 6, 11);
                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  if (this.animFrame2 == 0) {
                     g.drawImage(this.bgImages[0], 44, 92, 20);
                     break;
                  }
               }
               break;
            case 20:
            case 29:
            case 38:
               // introScene phase 7 hides this hint even in hint mode.
               if (this.drawMode == 1 && this.introScene.phase != 7) {
                  g.drawImage(this.effectImages[0], 8, 44, 20);
                  if (this.frameCount / 4 % 2 == 0) {
                     g.drawImage(this.effectImages[1], 7, 43, 20);
                  }

                  // Only levels 20, 29 and 38 reach this switch, so the labelled case always runs
                  // and falls through into default: a clipped section of effectImages[2] shifted
                  // to x 3, then the clip reset and the pointer.
                  switch(this.level) {
                  case 20:
                  case 29:
                  case 38:
                     this.drawImageClipped(g, this.effectImages[2], 13, 48, 10, 11, 3, 48);
                  default:
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 12, 65, 20);
                     }
                  }
               }
               break;
            case 23:
            case 34:
            case 40:
               if (this.drawMode == 1 && this.introScene.phase != 7) {
                  // The same marker moves 33 px right per level, to x 78, 111 or 144 at y 237,
                  // with digits 7, 8 and 9 and a pointer 4 px right of the marker.
                  switch(this.level) {
                  case 23:
                     g.drawImage(this.effectImages[0], 78, 237, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 77, 236, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], 7, 85, 241, 6, 11);
                     break;
                  case 34:
                     g.drawImage(this.effectImages[0], 111, 237, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 110, 236, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], 8, 118, 241, 6, 11);
                     break;
                  case 40:
                     g.drawImage(this.effectImages[0], 144, 237, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 143, 236, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], 9, 151, 241, 6, 11);
                  }

                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  if (this.animFrame2 == 0) {
                     switch(this.level) {
                     case 23:
                        g.drawImage(this.bgImages[0], 82, 258, 20);
                        break;
                     case 34:
                        g.drawImage(this.bgImages[0], 115, 258, 20);
                        break;
                     case 40:
                        g.drawImage(this.bgImages[0], 148, 258, 20);
                     }
                  }
               }
               break;
            // Levels 47 and 48 draw no blinking marker; they compose fixed sprites near the top
            // right and show one animated frame.
            case 47:
            case 48:
               this.drawImageClipped(g, this.frameImages[0][1], 171, 39, 10, 7, 171, 39);
               this.drawImageClipped(g, this.images[39], 171, 45, 10, 17, 171, 39);
               this.drawImageClipped(g, this.frameImages[0][0], 163, 13, 33, 29, 44, 13);
               g.drawImage(this.frameImages[0][3], 168, 38, 20);
               g.drawImage(this.frameImages[0][3], 179, 38, 20);
               g.drawImage(this.frameImages[0][8], 169, 32, 20);
               g.drawImage(this.frameImages[0][9], 178, 32, 20);
               g.drawImage(this.images[11], 176, 1, 20);
               // bossFlag picks between a 24 px window whose image is drawn from x 98 and a 19 px
               // window drawn from x 180; each animFrame2 step moves the image left one frame
               // width, e.g. animFrame2 2 with bossFlag 0 draws it at x 50.
               if (this.bossFlag == 0) {
                  this.drawImageClipped(g, this.images[12], 179, 4, 24, 20, 98 - this.animFrame2 * 24, 4);
               } else {
                  this.drawImageClipped(g, this.images[12], 180, 6, 19, 18, 180 - this.animFrame2 * 19, 6);
               }
               break;
            case 52:
               // Level 52 adds introScene's target and then repeats its state sprites so they stay
               // above it.
               this.introScene.drawTarget(g);
               this.introScene.drawStateSprites(g);
            }

            return;
         }
         break;
      case 3:
         if (this.screenId == 11) {
            // The backdrop, slots and board are layered in that order before any hint.
            g.drawImage(this.backgrounds[0], 0, 1, 20);
            g.drawImage(this.backgrounds[3], 39, 34, 20);
            this.battleScreen.drawSlots(g);
            this.battleScreen.drawBoard(g);
            switch(this.level) {
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 31:
            case 33:
            case 35:
            case 38:
            case 40:
               if (this.drawMode == 1) {
                  // Among the listed levels, only 21, 22, 23, 24, 26 and 27 get this decoration;
                  // level 19 and levels 31 and above skip it.
                  if (this.level < 31 && this.level != 19) {
                     g.drawImage(this.images[1], 9, 192, 20);
                     g.drawImage(this.images[2], 87, 192, 20);
                     g.drawImage(this.images[3], 168, 194, 20);
                     g.drawImage(this.images[3], 200, 193, 20);
                     g.drawImage(this.images[3], 176, 191, 20);
                     g.drawImage(this.images[4], 85, 234, 20);
                     g.drawImage(this.images[4], 115, 244, 20);
                     g.drawImage(this.images[4], 91, 242, 20);
                     g.drawImage(this.images[4], 107, 234, 20);
                     g.drawImage(this.images[4], 126, 238, 20);
                  }

                  switch(this.level) {
                  case 19:
                     // Three numbered boxes 52 px apart at x 112, 164 and 216; bossFlag picks the
                     // box that gets the highlight and pointer, e.g. bossFlag 1 puts the highlight
                     // at x 163 and the pointer at x 168.
                     for(i = 0; i < 3; ++i) {
                        g.drawImage(this.images[19], 112 + i * 52, 48, 20);
                        this.drawNumber(g, this.images[21], i + 1, 119 + i * 52, 53, 6, 11);
                     }

                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 111 + this.bossFlag * 52, 47, 20);
                        // The digit is redrawn one pixel higher inside the highlight, matching the
                        // highlight's one-pixel upward shift.
                        this.drawNumber(g, this.images[21], this.bossFlag + 1, 119 + this.bossFlag * 52, 52, 6, 11);
                     }

                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 116 + this.bossFlag * 52, 70, 20);
                     }
                     break;
                  // Levels 22, 23 and 24 share y 199 and step 78 px across (x 32, 110, 188) with
                  // digits 4, 5 and 6; level 26 reuses x 110 one row lower at y 243 with digit 8.
                  case 22:
                     g.drawImage(this.images[19], 32, 199, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 31, 198, 20);
                     }

                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 36, 220, 20);
                     }

                     this.drawNumber(g, this.images[21], 4, 39, 203, 6, 11);
                     break;
                  case 23:
                     g.drawImage(this.images[19], 110, 199, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 109, 198, 20);
                     }

                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 114, 220, 20);
                     }

                     this.drawNumber(g, this.images[21], 5, 117, 203, 6, 11);
                     break;
                  case 24:
                     g.drawImage(this.images[19], 188, 199, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 187, 198, 20);
                     }

                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 192, 220, 20);
                     }

                     this.drawNumber(g, this.images[21], 6, 195, 203, 6, 11);
                     break;
                  case 26:
                     g.drawImage(this.images[19], 110, 243, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 109, 242, 20);
                     }

                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 114, 264, 20);
                     }

                     this.drawNumber(g, this.images[21], 8, 117, 247, 6, 11);
                     break;
                  case 31:
                     // A flags[11] of -1 draws images[6] in a 38 px window at the lower right.
                     // Values 1 and 3 show the part 38 px into the image at (34, 120), and 2 also
                     // draws images[10] behind it. Any other value draws neither.
                     if (this.battleScreen.flags[11] == -1) {
                        this.drawImageClipped(g, this.images[6], 179, 236, 38, 38, 179, 236);
                     } else {
                        switch(this.battleScreen.flags[11]) {
                        case 1:
                        case 3:
                           this.drawImageClipped(g, this.images[6], 34, 120, 38, 38, -4, 120);
                           break;
                        case 2:
                           g.drawImage(this.images[10], 20, 108, 20);
                           this.drawImageClipped(g, this.images[6], 34, 120, 38, 38, -4, 120);
                        }
                     }

                     g.drawImage(this.images[19], 188, 243, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 187, 242, 20);
                     }

                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 192, 264, 20);
                     }

                     this.drawNumber(g, this.images[21], 9, 195, 247, 6, 11);
                     break;
                  case 33:
                     // Levels 33 and 35 show a bar without a blink: effectImages[1] is clipped to
                     // 66 or 41 px and shifted so only a section of it shows, with bgImages[1] as
                     // the pointer.
                     g.drawImage(this.effectImages[0], 160, 275, 20);
                     this.drawImageClipped(g, this.effectImages[1], 165, 278, 66, 13, 70, 278);
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[1], 116, 270, 20);
                     }
                     break;
                  case 35:
                     g.drawImage(this.effectImages[0], 80, 275, 20);
                     this.drawImageClipped(g, this.effectImages[1], 98, 278, 41, 13, 44, 278);
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[1], 42, 270, 20);
                     }
                     break;
                  case 38:
                     // Level 38 is the single-box form of level 19, fixed on digit 2 at x 164.
                     g.drawImage(this.images[19], 164, 48, 20);
                     this.drawNumber(g, this.images[21], 2, 171, 53, 6, 11);
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 163, 47, 20);
                        this.drawNumber(g, this.images[21], 2, 171, 52, 6, 11);
                     }

                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 168, 70, 20);
                     }
                     break;
                  case 40:
                     // Level 40 draws images[5] and its pointer first, then the blinking box with
                     // digit 7 on top.
                     g.drawImage(this.images[5], 16, 237, 20);
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 67, 255, 20);
                     }

                     g.drawImage(this.images[19], 32, 242, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 31, 241, 20);
                     }

                     this.drawNumber(g, this.images[21], 7, 38, 246, 6, 11);
                  }
               }

               // Every listed level reaches this line, including when drawMode is not 1, so the
               // clip is full-screen when the method returns.
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
            }

            return;
         }

         // Outside screen 11, scene 3 draws only the board.
         this.battleScreen.drawBoard(g);
         return;
      case 4:
         if (this.screenId == 11) {
            this.brewBoard.paintBackdrop(g);
            this.brewBoard.paintCharacter(g);
            this.brewBoard.paintBoard(g);
            // brewBoard.lives is shown as a number at the lower right, and the clip is reset
            // before the cursor is drawn.
            this.drawNumber(g, this.images[21], this.brewBoard.lives, 210, 263, 12, 14);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Board cells are 27 px apart from (25, 22), so column 2, row 3 puts the 30 px cursor
            // window at (79, 103); animFrame2 steps the image left 30 px per frame.
            if (this.selectedSlot == -1) {
               this.drawImageClipped(g, this.images[6], 25 + this.brewBoard.moveColumn * 27, 22 + this.brewBoard.moveRow * 27, 30, 30, 25 + this.brewBoard.moveColumn * 27 - this.animFrame2 * 30, 22 + this.brewBoard.moveRow * 27);
            } else {
               // The first two calls draw a 163 px band along the move column and the move row;
               // the next two draw a band one pixel larger on each side around them.
               drawRect(g, 26 + this.brewBoard.moveColumn * 27, 22, 28, 163, 12, 162, 255);
               drawRect(g, 26, 22 + this.brewBoard.moveRow * 27, 163, 28, 12, 162, 255);
               drawRect(g, 25 + this.brewBoard.moveColumn * 27, 21, 30, 165, 12, 75, 255);
               drawRect(g, 25, 21 + this.brewBoard.moveRow * 27, 165, 30, 12, 75, 255);
            }

            if (this.drawMode == 1) {
               switch(this.level) {
               case 14:
               case 18:
               case 20:
               case 27:
               case 29:
               case 31:
               case 35:
                  // Only levels 18, 20, 31 and 35 use the centred marker at (116, 95); level 14
                  // places its own marker, level 29 draws board sprites, and level 27 adds nothing
                  // here.
                  if (this.level == 18 || this.level == 20 || this.level == 31 || this.level == 35) {
                     g.drawImage(this.effectImages[0], 116, 95, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 115, 94, 20);
                     }
                  }

                  switch(this.level) {
                  case 14:
                     // marker holds the x, y and digit for bossFlag 0 to 3, which are four cells
                     // 27 px around (84, 108); any other bossFlag leaves all three at zero.
                     marker = new short[3];
                     switch(this.bossFlag) {
                     case 0:
                        marker[0] = 84;
                        marker[1] = 81;
                        marker[2] = 2;
                        break;
                     case 1:
                        marker[0] = 84;
                        marker[1] = 135;
                        marker[2] = 8;
                        break;
                     case 2:
                        marker[0] = 57;
                        marker[1] = 108;
                        marker[2] = 4;
                        break;
                     case 3:
                        marker[0] = 111;
                        marker[1] = 108;
                        marker[2] = 6;
                     }

                     g.drawImage(this.effectImages[0], marker[0], marker[1], 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], marker[0] - 1, marker[1] - 1, 20);
                     }

                     // The digit sits 7 px right and 4 px down from the marker, and the pointer 4
                     // px right and 21 px down, e.g. bossFlag 2 puts the pointer at (61, 129).
                     this.drawNumber(g, this.effectImages[2], marker[2], marker[0] + 7, marker[1] + 4, 6, 11);
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], marker[0] + 4, marker[1] + 21, 20);
                     }
                  // Case 14 falls through into this group, which only ends the switch.
                  case 16:
                  case 17:
                  case 19:
                  case 21:
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                  case 26:
                  case 28:
                  case 30:
                  case 32:
                  case 33:
                  case 34:
                  case 36:
                  default:
                     break;
                  case 18:
                     this.drawNumber(g, this.effectImages[2], 5, 123, 99, 6, 11);
                     break;
                  case 20:
                  case 31:
                     this.drawNumber(g, this.effectImages[2], 6, 123, 99, 6, 11);
                     break;
                  case 29:
                     // Level 29 draws images[0] three times, at offsets (81, 54), (54, 81) and
                     // (81, 108) from (27, 23). brewBoard's offset, width and source x for entry 1
                     // choose the part of the image that shows.
                     this.drawImageClipped(g, this.images[0], 27 + this.brewBoard.spriteOffset[1] + 81, 23 + this.brewBoard.spriteOffset[9] + 54, this.brewBoard.spriteWidths[1], 25, 27 - this.brewBoard.spriteSourceX[1] + this.brewBoard.spriteOffset[1] + 81, 23 + this.brewBoard.spriteOffset[9] + 54);
                     this.drawImageClipped(g, this.images[0], 27 + this.brewBoard.spriteOffset[1] + 54, 23 + this.brewBoard.spriteOffset[9] + 81, this.brewBoard.spriteWidths[1], 25, 27 - this.brewBoard.spriteSourceX[1] + this.brewBoard.spriteOffset[1] + 54, 23 + this.brewBoard.spriteOffset[9] + 81);
                     this.drawImageClipped(g, this.images[0], 27 + this.brewBoard.spriteOffset[1] + 81, 23 + this.brewBoard.spriteOffset[9] + 108, this.brewBoard.spriteWidths[1], 25, 27 - this.brewBoard.spriteSourceX[1] + this.brewBoard.spriteOffset[1] + 81, 23 + this.brewBoard.spriteOffset[9] + 108);
                     break;
                  case 35:
                     this.drawNumber(g, this.effectImages[2], 0, 123, 99, 6, 11);
                  }

                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  // The centred pointer belongs only to the four levels that drew the centred
                  // marker.
                  if (this.level == 18 || this.level == 20 || this.level == 31 || this.level == 35) {
                     if (this.animFrame2 == 0) {
                        g.drawImage(this.bgImages[0], 120, 116, 20);
                     }
                  }
               }
            }

            // Levels 20 and 31 advance brewBoard's move on every paint, whether or not drawMode is
            // 1, so that move runs at the paint rate.
            if (this.level == 20 || this.level == 31) {
               this.brewBoard.updateMove();
               return;
            }

            return;
         }
         break;
      case 5:
      case 6:
      default:
         break;
      case 7:
         if (this.comboCount == 1) {
            // The screen width is tiled with 12 px tiles plus one extra, e.g. width 240 gives 21
            // tiles. The rows start at -6 and +6 so alternate rows are offset by half a tile, and
            // anchor 36 sets the bottom row's lower edge on screenHeight.
            for(i = 0; i < this.screenWidth / 12 + 1; ++i) {
               if (this.animFrame2 == 0) {
                  g.drawImage(this.images[0], -6 + i * 12, 96, 20);
                  g.drawImage(this.images[0], 6 + i * 12, 193, 20);
                  g.drawImage(this.images[0], -6 + i * 12, this.screenHeight, 36);
               }
            }

            // Nine images in a 3-by-3 layout: anchors 0 to 8 give each x, and anchors 9 to 11 give
            // the y of each row of three.
            for(i = 0; i < 9; ++i) {
               g.drawImage(this.images[10], this.effectView.anchors[i], this.effectView.anchors[9 + i / 3], 20);
            }

            if (this.drawMode == 1) {
               switch(this.level) {
               case 10:
                  // Level 10 shifts the tiling by 6 px per animFrame2 step, which is half a tile.
                  for(i = 0; i < this.screenWidth / 12 + 1; ++i) {
                     g.drawImage(this.images[0], -6 + this.animFrame2 * 6 + i * 12, 96, 20);
                     g.drawImage(this.images[0], -12 + this.animFrame2 * 6 + i * 12, 193, 20);
                     g.drawImage(this.images[0], -6 + this.animFrame2 * 6 + i * 12, this.screenHeight, 36);
                  }
                  break;
               case 12:
                  // Anchor 33 places the sprite by its bottom centre at the lane position held in
                  // laneState[0][1] and [0][2].
                  g.drawImage(this.images[this.effectView.spriteTable[0][0]], this.effectView.laneState[0][1], this.effectView.laneState[0][2], 33);
                  if (this.animFrame2 == 0) {
                     g.drawImage(this.bgImages[0], 16, 101, 20);
                     break;
                  }
                  break;
               case 13:
               case 15:
               default:
                  break;
               case 14:
                  // Level 14 numbers all nine positions 1 to 9 in reading order, using positions
                  // laid out the same way as anchors.
                  for(i = 0; i < 9; ++i) {
                     g.drawImage(this.effectImages[0], this.effectView.positions[i] - 1, this.effectView.positions[9 + i / 3], 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], this.effectView.positions[i] - 2, this.effectView.positions[9 + i / 3] - 1, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], i + 1, this.effectView.positions[i] + 6, this.effectView.positions[9 + i / 3] + 4, 6, 11);
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  }
                  break;
               case 16:
                  // The sprite moves 2 px right per paint. Starting from 12, it reaches 70 after
                  // 29 paints, then the sound stops, drawMode becomes 100 so this branch ends, and
                  // x goes back to 12.
                  g.drawImage(this.images[this.effectView.spriteTable[0][0]], this.effectView.laneState[0][1], this.effectView.laneState[0][2], 33);
                  this.effectView.laneState[0][1] += 2;
                  if (this.effectView.laneState[0][1] >= 70) {
                     this.sound.stop();
                     this.drawMode = 100;
                     this.effectView.laneState[0][1] = 12;
                  }
               }

               return;
            }

            // Units are drawn in level 16 only while drawMode is neither 1 nor 100, so ending the
            // run-in also stops them.
            if (this.drawMode != 100 && this.level == 16) {
               this.effectView.drawUnits(g);
               return;
            }
         }
         break;
      case 8:
         if (this.screenId == 11) {
            this.battleState.render(g);
            // Scene 8 lays its hints over battleState's render.
            if (this.drawMode == 1) {
               switch(this.level) {
               case 20:
                  // Level 20 draws a fixed set of six images and returns at once.
                  g.drawImage(this.images[4], 83, 130, 20);
                  g.drawImage(this.images[5], 117, 130, 20);
                  g.drawImage(this.images[6], 144, 155, 20);
                  g.drawImage(this.images[9], 96, 163, 20);
                  g.drawImage(this.images[7], 83, 124, 20);
                  g.drawImage(this.images[8], 117, 124, 20);
                  return;
               case 21:
                  for(i = 0; i < 4; ++i) {
                     // coords holds four blocks of four values: x, y, clip width, and a source
                     // offset subtracted from x. Each of the four 80 px tall strips of images[1]
                     // shows its own section.
                     this.drawImageClipped(g, this.images[1], this.battleState.coords[i], this.battleState.coords[i + 4], this.battleState.coords[i + 8], 80, this.battleState.coords[i] - this.battleState.coords[i + 12], this.battleState.coords[i + 4]);
                  }

                  g.drawImage(this.images[49], 72, 73, 20);
                  g.drawImage(this.images[49], 156, 73, 20);
                  g.drawImage(this.images[49], 204, 202, 20);
                  this.drawNumber(g, this.images[50], 1, 78, 77, 6, 11);
                  this.drawNumber(g, this.images[50], 3, 162, 77, 6, 11);
                  this.drawNumber(g, this.images[50], 9, 210, 206, 6, 11);
                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  return;
               case 22:
               case 24:
               case 25:
               case 26:
               case 28:
               case 29:
               case 30:
               case 31:
               case 32:
               case 33:
               case 34:
               case 36:
               case 37:
               case 38:
               case 39:
               case 40:
               case 41:
               case 42:
               case 44:
               default:
                  break;
               case 23:
               case 27:
               case 35:
               case 43:
                  // This reuses the centred marker from scene 4 with images[49], images[28] and
                  // the digit strip images[50]; each level shows its own digit.
                  g.drawImage(this.images[49], 116, 95, 20);
                  if (this.frameCount / 4 % 2 == 0) {
                     g.drawImage(this.images[28], 115, 94, 20);
                  }

                  if (this.animFrame2 == 0) {
                     g.drawImage(this.bgImages[0], 120, 116, 20);
                  }

                  switch(this.level) {
                  case 23:
                     this.drawNumber(g, this.images[50], 5, 123, 99, 6, 11);
                     break;
                  case 27:
                     this.drawNumber(g, this.images[50], 1, 123, 99, 6, 11);
                     break;
                  case 35:
                     this.drawNumber(g, this.images[50], 3, 123, 99, 6, 11);
                     break;
                  case 43:
                     this.drawNumber(g, this.images[50], 9, 123, 99, 6, 11);
                  }

                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  break;
               case 45:
                  for(i = 0; i < 3; ++i) {
                     // Each of three cells 24 px apart at y 106 draws base image 31 plus
                     // cells[i][0]. An overlay 35 plus cells[i][1] is added when that value is 0
                     // or more, and images[43] when it is -2. Any other negative value adds
                     // nothing.
                     g.drawImage(this.images[31 + this.battleState.cells[i][0]], 88 + i * 24, 106, 20);
                     if (this.battleState.cells[i][1] > -1) {
                        g.drawImage(this.images[35 + this.battleState.cells[i][1]], 88 + i * 24, 106, 20);
                     } else if (this.battleState.cells[i][1] == -2) {
                        g.drawImage(this.images[43], 88 + i * 24, 106, 20);
                     }
                  }
               }
            }
         }
      }

   }
}
