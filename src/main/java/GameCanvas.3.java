/*
 * Draws every screen of the game from one `paint` call: a sound prompt, a splash, the title and
 * option menus, the schedule and event screens, the mini-game screens, a striped scene fade, a
 * pause screen and the exit screens. Many byte and int fields together form the state machine.
 * `introPhase` and `exitMode` pick the full-screen prompts, `screenId` picks the main branch, and
 * `activityCode`, `drawMode`, `comboCount`, `endingId` and `level` pick overlays inside it.
 * Several branches also advance their own counters each frame, so timing depends on how often
 * `paint` runs. Helper objects such as `MiniGameView` and `MatchBoard` are driven through their
 * `game` reference.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both renderer and state holder. Its public fields are read and written by the mini-game helper
 * classes, and most animation counters advance only when `paint` runs.
 */
public final class GameCanvas extends BufferedCanvas implements Runnable {
   public Coffee coffee;
   public SoundPlayer sound;
   public PaletteImageLoader hud;
   private MiniGame introScene;
   private MiniGameView battleScreen;
   private MatchBoard brewBoard;
   private FoodPickGame dialogScreen;
   private QuizScreen cupView;
   private MiniGame7 effectView;
   private MiniGame8 battleState;
   /**
    * Frame counter shared by the splash screen (counts up to 18) and the scene fade (0 to 6 and
    * back), so entering either branch should start it from 0.
    */
   private byte subState;
   /**
    * Cursor index for the option, main-menu and ending screens. It also selects the sub-page on
    * screen 13 and the name in `choiceNames2`.
    */
   private byte mode2;
   /**
    * Step of the main-menu selection animation. Values 0 to 3 play the animation, and -1 shows the
    * resting pose.
    */
   private byte animStep;
   public byte phase;
   /**
    * One-shot flag for screens 10 and 14. When 0, the scene is drawn and the flag is set to 1, so
    * later frames skip the drawing until something clears it.
    */
   private byte doneFlag;
   public byte state;
   private byte endingId;
   public byte mode;
   public byte busyFlag;
   private byte animFrame;
   public byte difficulty;
   public byte selectedSlot;
   public byte screenId2;
   public byte toggle;
   public byte cursor;
   public byte comboCount;
   public byte level;
   public byte drawMode;
   public byte battleSubState;
   private byte bgIndex;
   /**
    * Number of title letters currently moving. It is capped at 11, and a negative value is a pause
    * that counts back up to 0.
    */
   private byte columnCount;
   /**
    * When 0, only the sound prompt is drawn and every other screen is skipped.
    */
   private byte introPhase;
   /**
    * Values 1 and 2 replace all normal drawing with the quit confirmation or the final image.
    */
   private byte exitMode;
   /**
    * Entries 0 and 1 are the two option levels on screen 5. A value v fills v + 1 of the five
    * bars, so the starting values 2 and 1 show three and two bars. The field is static, so every
    * instance shares it.
    */
   public static byte[] codeTable = {2, 1, 4, 0, 0};
   /**
    * Vertical offset in pixels of each title letter, one of 0, 1, 3, 5 or 6. It needs at least 11
    * entries because the bounce loop runs up to index 10.
    */
   private byte[] columnHeights;
   /**
    * Per-letter bounce direction: 0 means rising, and any non-zero value means falling or resting
    * at 0.
    */
   private byte[] columnDirections;
   private byte[] bonusValues;
   public byte[] itemIndexes;
   public byte[][] grid;
   public short score;
   public int screenWidth;
   public int screenHeight;
   public int screenId;
   /**
    * Scene that `paintTransition` draws while the striped fade covers or uncovers the screen.
    */
   private int nextScene;
   /**
    * Incremented once per `paint`, so every frame-based timer in this class is tied to the repaint
    * rate.
    */
   public int frameCount;
   /**
    * Alternates 0 and 1 each frame. It selects the blinking frame of the board cursor on screen
    * 17.
    */
   public int animFrame2;
   public int activityCode;
   public int[] stats;
   private String[] choiceNames2;
   private String[] dialogLines;
   private String[] errorMessages;
   private Image[] menuImages;
   public Image[] images;
   private Image background;
   private Image[] barImages;
   private Graphics backGraphics;
   /**
    * Chooses the direction of the fade on screen 100: false covers the screen with growing
    * stripes, true shrinks them to reveal the next scene.
    */
   private boolean fadingOut;
   private Image leftBanner;
   private Image rIcon;
   private Image backgroundImage;

   /**
    * Runs once per frame. It first advances the frame counters, then draws one of three layers:
    * the sound prompt while `introPhase` is 0, the normal screens, or the exit screens when
    * `exitMode` is 1 or 2. Only the normal path ends with the shared mini-game marker and bottom
    * banner strip.
    */
   public final void paint(Graphics graphics) {
      // Taken from `frameCount` before the increment, so the value is 0 on even-numbered frames
      // and 1 on odd ones.
      this.animFrame2 = (byte)(this.frameCount % 2);
      ++this.frameCount;
      graphics.setFont(TextRenderer.font);
      if(this.introPhase == 0) {
         // sound on/off prompt shown before the game starts
         graphics.setColor(0);
         // Anchor 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM. The question is
         // centred, and the yes/no labels sit in the bottom corners above the two soft keys.
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(16777215);
         graphics.drawString("是否开启声音", this.screenWidth >> 1, this.screenHeight >> 1, 17);
         graphics.drawString("是", 0, this.screenHeight, 36);
         graphics.drawString("否", this.screenWidth, this.screenHeight, 40);
         return;
      }
      if(this.exitMode != 1 && this.exitMode != 2) {
         switch(this.screenId) {
         case 0:
            // Splash screen. The counter rises once per frame, and nothing is drawn beyond the
            // white fill.
            ++this.subState;
            this.fillRect(graphics, 0, 0, this.screenWidth, this.screenHeight, 255, 255, 255);
            switch(this.subState) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
               // Only the eighteenth frame matters. It resets the counter, starts sound 100,
               // releases the splash images and loads the menu screen (screen 1). Cases 13 to 17
               // fall through without doing anything.
               if(this.subState == 18) {
                  this.subState = 0;
                  this.sound.play(100, true);
                  this.screenId = 1;
                  this.menuImages = null;
                  this.loadScreen(this.screenId);
               }
               break;
            default:
               break;
            }
            break;
         case 1:
            this.fillRect(graphics, 0, 0, this.screenWidth, this.screenHeight, 255, 244, 222);
            graphics.drawImage(this.menuImages[0], 0, 0, 20);
            // Blinks the prompt image. It is hidden on frames divisible by 9 but not by 5: hidden
            // on frame 9, 18 or 27, but shown on frame 45 or 90.
            if(this.frameCount % 9 != 0 || this.frameCount % 5 == 0) {
               graphics.drawImage(this.menuImages[1], 112, 141, 20);
            }

            // title letters bounce up and down one after another
            ++this.columnCount;
            // A pause that has counted back up to 0 clears every direction, which restarts the
            // bounce from the first letter.
            if(this.columnCount == 0) {
               for(int i = 0; i < 11; ++i) {
                  this.columnDirections[i] = 0;
               }
            }

            // Starting the cap at one more letter per frame staggers the letters, so letter i
            // begins moving i frames after letter 0.
            if(this.columnCount > 11) {
               this.columnCount = 11;
            }

            for(int i = 0; i < this.columnCount; ++i) {
               // Rising letters step 0→1→3→5→6 and then flip direction. Falling letters step
               // 6→5→3→1→0, and at 0 the direction becomes -1, which is still non-zero, so the
               // letter stays at rest.
               if(this.columnDirections[i] == 0) {
                  if(this.columnHeights[i] == 0) {
                     this.columnHeights[i]++;
                  } else if(this.columnHeights[i] == 1) {
                     this.columnHeights[i] += 2;
                  } else if(this.columnHeights[i] == 3) {
                     this.columnHeights[i] += 2;
                  } else if(this.columnHeights[i] == 5) {
                     this.columnHeights[i]++;
                  } else if(this.columnHeights[i] == 6) {
                     this.columnDirections[i] = 1;
                  }
               } else if(this.columnHeights[i] == 6) {
                  this.columnHeights[i]--;
               } else if(this.columnHeights[i] == 5) {
                  this.columnHeights[i] -= 2;
               } else if(this.columnHeights[i] == 3) {
                  this.columnHeights[i] -= 2;
               } else if(this.columnHeights[i] == 1) {
                  this.columnHeights[i]--;
               } else if(this.columnHeights[i] == 0) {
                  this.columnDirections[i] = -1;
                  // When the last letter lands, the counter becomes -10. The loop then draws no
                  // movement for ten frames until the counter climbs back to 0 and the cycle
                  // restarts.
                  if(i == 10) {
                     this.columnCount = -10;
                  }
               }
            }

            // Only the first six letters are drawn, 17 px apart. Letters 6 to 10 are never drawn
            // but still set the end of the cycle, because the pause waits for letter 10.
            for(int i = 0; i < 6; ++i) {
               graphics.drawImage(this.menuImages[i + 3], 79 + i * 17, 257 - this.columnHeights[i], 20);
            }
            break;
         case 2:
            // Save menu. Activity 36 adds help page 3 over it.
            this.drawSaveMenu(graphics);
            this.drawMessages(graphics);
            if(this.activityCode == 36) {
               this.drawHelpPage(graphics, 3);
            }
            break;
         case 5:
            this.drawAnimatedBackground(graphics);
            this.drawMessages(graphics);
            // `drawImageClipped` shows a window of an image: the first four numbers are the
            // window, and the last pair is where the image origin lands. Here the origin is 12 px
            // above the window, so the second 12-px band of the title strip shows.
            this.drawImageClipped(graphics, this.menuImages[2], 96, 150, 49, 12, 96, 138);

            // Option screen with two rows, 29 px apart. Each row is a left cap, fifteen 8-px
            // middle tiles from x 58 to 170, and a right cap at 178.
            for(int row = 0; row < 2; ++row) {
               int frame = row;
               graphics.drawImage(this.menuImages[3], 52, 163 + row * 29, 20);

               for(int col = 0; col < 15; ++col) {
                  graphics.drawImage(this.menuImages[4], 58 + (col << 3), 163 + row * 29, 20);
               }

               graphics.drawImage(this.menuImages[5], 178, 163 + row * 29, 20);
               // The label comes from the highlighted strip when the row is under the cursor,
               // otherwise from the plain strip. Row 1 uses frame 2 rather than 1, so its window
               // origin is shifted left by 70 px.
               if(row == this.mode2) {
                  if(row == 1) {
                     frame = row + 1;
                  }

                  this.drawImageClipped(graphics, this.menuImages[15], 88, 170 + row * 29, 35, 12, 88 - frame * 35, 170 + row * 29);
               } else {
                  if(row == 1) {
                     frame = row + 1;
                  }

                  this.drawImageClipped(graphics, this.menuImages[11], 88, 170 + row * 29, 35, 12, 88 - frame * 35, 170 + row * 29);
               }

               switch(row) {
               case 0:
               case 1:
                  // Draws five empty bar slots 7 px apart. Each origin is shifted left by bar*5,
                  // so slot k shows the k-th 5-px slice of the bar image.
                  for(int bar = 0; bar < 5; ++bar) {
                     this.drawImageClipped(graphics, this.menuImages[12], 136 + bar * 7, 166 + row * 29, 5, 19, 136 + bar * 7 - bar * 5, 166 + row * 29);
                  }

                  if(row == 0) {
                     // Fills codeTable[row] + 1 slots with the full bar image. For row 0, a value
                     // of 5 runs the loop but draws nothing, so that row shows only empty slots.
                     for(int bar = 0; bar < codeTable[row] + 1; ++bar) {
                        if(codeTable[row] != 5) {
                           this.drawImageClipped(graphics, this.menuImages[16], 136 + bar * 7, 166 + row * 29, 5, 19, 136 + bar * 7 - bar * 5, 166 + row * 29);
                        }
                     }
                     break;
                  }

                  for(int bar = 0; bar < codeTable[1] + 1; ++bar) {
                     this.drawImageClipped(graphics, this.menuImages[16], 136 + bar * 7, 166 + row * 29, 5, 19, 136 + bar * 7 - bar * 5, 166 + row * 29);
                  }
                  break;
               default:
                  break;
               }
            }

            // Arrow markers on both sides of the selected row, moved down 29 px per row.
            graphics.drawImage(this.menuImages[6], 43, 171 + this.mode2 * 29, 20);
            graphics.drawImage(this.menuImages[7], 187, 171 + this.mode2 * 29, 20);
            graphics.drawImage(this.menuImages[8], 56, 164, 20);
            graphics.drawImage(this.menuImages[10], 59, 200, 20);
            break;
         case 6:
            this.drawAnimatedBackground(graphics);
            this.drawMessages(graphics);
            // Main menu with four entries 17 px apart. The frame and marker images follow `mode2`.
            this.drawImageClipped(graphics, this.menuImages[2], 96, 156, 49, 12, 96, 132);
            graphics.drawImage(this.menuImages[4], 67, 178 + this.mode2 * 17, 20);
            graphics.drawImage(this.menuImages[3], 63, 175 + this.mode2 * 17, 20);
            // Selection animation. The step is incremented before drawing, so the frames shown are
            // 1, 2 and 3. At step 3 it stores -1, and the else branch then keeps showing the same
            // images as that last frame.
            if(this.animStep >= 0) {
               this.animStep++;
               // Two-pixel dark-red line from y 147 down toward the selected entry; its length
               // grows by 17 px per cursor step.
               this.fillRect(graphics, 76, 147, 2, 43 + this.mode2 * 17, 86, 0, 8);
               graphics.drawImage(this.menuImages[7 + this.animStep], 91, 195 + this.mode2 * 17, 36);
               // Shifting the icon by step % 2 makes it bob 1 px while the animation runs.
               graphics.drawImage(this.menuImages[7], 76, 109 + this.animStep % 2, 20);
               switch(this.animStep) {
               case 2:
                  graphics.drawImage(this.menuImages[3 + this.animStep], 70, 193 + this.mode2 * 17, 36);
                  break;
               case 3:
                  graphics.drawImage(this.menuImages[3 + this.animStep], 69, 193 + this.mode2 * 17, 36);
                  this.animStep = -1;
                  break;
               default:
                  break;
               }
            } else {
               graphics.drawImage(this.menuImages[10], 91, 195 + this.mode2 * 17, 36);
               graphics.drawImage(this.menuImages[6], 69, 193 + this.mode2 * 17, 36);
               graphics.drawImage(this.menuImages[7], 76, 109, 20);
            }

            for(int i = 0; i < 4; ++i) {
               if(this.mode2 == i) {
                  // Each entry shows its own 12-px band of the label strip, because the origin is
                  // raised by i*12. The selected entry uses the highlighted strip.
                  this.drawImageClipped(graphics, this.menuImages[12], 102, 181 + i * 17, 49, 12, 102, 181 + i * 17 - i * 12);
               } else {
                  this.drawImageClipped(graphics, this.menuImages[11], 102, 181 + i * 17, 49, 12, 102, 181 + i * 17 - i * 12);
               }
            }

            if(this.activityCode == 36) {
               // On the main menu, the help page shown is the one for the selected entry.
               this.drawHelpPage(graphics, this.mode2);
            }
            break;
         case 8:
            this.drawFrame(graphics, 22, 92, 211, 105, 6, 0, 188);
            // Message box: the first line is a centred title, and the second is left-aligned body
            // text wrapped at 205 px.
            TextRenderer.drawText(graphics, this.dialogLines[0], this.screenWidth / 2, 85, 1, 16777215, 205, 0);
            TextRenderer.drawText(graphics, this.dialogLines[1], 35, 105, 0, 16777215, 205, 0);
            break;
         case 10:
            // Drawn only when the one-shot flag is clear.
            if(this.doneFlag == 0) {
               this.paintScene(graphics);
               this.doneFlag = 1;
            }
            break;
         case 11:
            // In-scene screen. `drawMode` picks the overlay: 0 or 100 shows the panel, 80 a yes/no
            // question, and 50 a reward notice.
            this.paintScreen(this.backGraphics, this.bgIndex, graphics);
            this.drawState(graphics, this.bgIndex);
            if(this.drawMode == 0) {
               this.drawPanel(graphics);
               break;
            }
            if(this.drawMode == 100) {
               this.drawPanel(graphics);
               break;
            }
            if(this.drawMode == 80) {
               this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
               // The question text depends on `battleSubState`. Values other than 3 or 5 leave the
               // box empty above the yes/no choice.
               switch(this.battleSubState) {
               case 3:
                  TextRenderer.drawText(graphics, "怎么办??", this.screenWidth / 2, 100, 1, 16777215, this.screenWidth, 0);
                  break;
               case 5:
                  TextRenderer.drawText(graphics, "请客??", this.screenWidth / 2, 100, 1, 16777215, this.screenWidth, 0);
                  break;
               default:
                  break;
               }

               this.drawYesNo(graphics, 1, 1);
               break;
            }
            if(this.drawMode == 50) {
               this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
               TextRenderer.drawText(graphics, "好评 +3", this.screenWidth / 2 - 4, 95, 1, 16777215, this.screenWidth, 0);
            }
            break;
         case 12:
            this.paintScreen(this.backGraphics, 1, graphics);
            // End-of-period screen. The test on `mode` passes only when it equals 1, which adds an
            // exam-period notice.
            this.drawSettle(graphics);
            if(this.mode > 0 && this.mode < 3 && this.mode == 1) {
               this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
               TextRenderer.drawText(graphics, "考试期间", this.screenWidth / 2 - 4, 95, 1, 16777215, this.screenWidth, 0);
            }

            // `activityCode` picks an overlay on top of the settlement screen. Codes with no case
            // fall to the HUD, shown only when `state` is non-zero.
            switch(this.activityCode) {
            case 37:
            case 39:
               this.paintSubPage(graphics, 2);
               break;
            case 51:
               this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
               TextRenderer.drawText(graphics, "日程未排满.", 35, 85, 0, 16777215, 205, 0);
               this.drawYesNo(graphics, 2, 1);
               break;
            case 81:
               this.drawPanel(graphics);
               break;
            case 110:
               // `endingId` steps through choosing the shop to continue with. Step 2 names the
               // shop under the cursor from `choiceNames2`, and steps 50 to 54 and 100 fall back
               // to the panel.
               switch(this.endingId) {
               case 0:
                  this.drawFrame(graphics, 22, 92, 211, 105, 3, 0, 188);
                  TextRenderer.drawText(graphics, "请选择日后要共同发展的咖啡店", 35, 96, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 0);
                  break;
               case 2:
                  this.drawFrame(graphics, 22, 92, 211, 105, 2, 0, 188);
                  TextRenderer.drawText(graphics, new StringBuffer().append(this.choiceNames2[this.mode2]).append("是否要选择?").toString(), 35, 95, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 1, 1);
                  break;
               case 3:
                  this.drawFrame(graphics, 22, 92, 211, 105, 2, 0, 188);
                  TextRenderer.drawText(graphics, "请选择咖啡店", 35, 95, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 1);
                  break;
               case 4:
                  this.drawFrame(graphics, 22, 92, 211, 105, 3, 0, 188);
                  TextRenderer.drawText(graphics, "既没有实力,又没有爱情的小彬.她的未来将会如何?", 35, 91, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 0);
                  break;
               case 50:
               case 51:
               case 52:
               case 53:
               case 54:
               case 100:
                  this.drawPanel(graphics);
                  break;
               default:
                  break;
               }
               break;
            default:
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            }
            break;
         case 13:
            switch(this.activityCode) {
            // Activity 7 replaces the schedule with the shop. Any other code draws the schedule
            // over background 0.
            case 7:
               this.paintShop(graphics);
               break;
            default:
               this.paintScreen(this.backGraphics, 0, graphics);
               this.drawSchedule(graphics);
               break;
            }

            if(this.activityCode > 0) {
               // Code 53 returns straight away, so the banner strip at the bottom of `paint` is
               // not drawn on this frame.
               if(this.activityCode == 53) {
                  this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
                  TextRenderer.drawText(graphics, "日程未排满.", 35, 85, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 1);
                  return;
               }

               // With an activity open, cursor value 1 shows sub-page 1; otherwise the dialog for
               // `screenId2` 50 to 52 is drawn. The HUD below is reached only when `activityCode`
               // is 0 or less.
               if(this.mode2 == 1) {
                  this.paintSubPage(graphics, 1);
                  break;
               }

               switch(this.screenId2) {
               case 50:
               case 51:
               case 52:
                  this.drawDialog(graphics, this.screenId2);
                  break;
               default:
                  break;
               }
               break;
            }
            if(this.state != 0) {
               this.drawHud(graphics);
            }
            break;
         case 14:
            // Event screen, drawn once per clearing of `doneFlag`. `comboCount` names the event,
            // and `drawMode` picks the question (1), the reward (2) or the plain panel.
            if(this.doneFlag == 0) {
               this.paintScreen(this.backGraphics, this.bgIndex, graphics);
               this.drawState(graphics, this.bgIndex);
               switch(this.comboCount) {
               case 4:
               case 8:
               case 16:
               case 20:
               case 26:
               case 30:
               case 35:
               case 40:
               case 42:
               case 57:
               case 63: {
                  String question = null;
                  if(this.drawMode == 1) {
                     // Events 26 and 30 ask a true/false quiz question. The other listed events
                     // ask a short yes/no prompt, and event 40 has its own wording.
                     if(this.comboCount != 26 && this.comboCount != 30) {
                        String prompt;
                        if(this.comboCount == 40) {
                           prompt = "真的要??";
                        } else if(this.comboCount == 46) {
                           prompt = "请客??";
                        } else {
                           prompt = "怎么办??";
                        }

                        this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
                        TextRenderer.drawText(graphics, prompt, this.screenWidth / 2, 95, 1, 16777215, this.screenWidth, 0);
                        this.drawYesNo(graphics, 1, 1);
                        break;
                     }

                     // coffee quiz questions
                     if(this.comboCount == 26) {
                        question = "最初栽培咖啡的国家是巴西.";
                     } else if(this.comboCount == 30) {
                        question = "咖啡豆的加工分为水洗式和干燥式?";
                     }

                     this.drawFrame(graphics, 22, 92, 211, 105, 3, 0, 188);
                     TextRenderer.drawText(graphics, question, 35, 91, 0, 16777215, 205, 0);
                     this.drawYesNo(graphics, 3, 0);
                     break;
                  }
                  if(this.drawMode == 2) {
                     String bonus;
                     // Reward by event: 26, 30, 35, 40 and 63 give 3. Event 42 gives 3 when
                     // `toggle` is 0 and 1 otherwise. Events 4, 8, 16, 20 and 57 give 5.
                     switch(this.comboCount) {
                     case 26:
                     case 30:
                     case 35:
                     case 40:
                     case 63:
                        bonus = "3";
                        break;
                     case 42:
                        if(this.toggle == 0) {
                           bonus = "3";
                           break;
                        }
                        bonus = "1";
                        break;
                     default:
                        bonus = "5";
                        break;
                     }

                     this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
                     TextRenderer.drawText(graphics, new StringBuffer().append("好评 + ").append(bonus).toString(), this.screenWidth / 2 - 4, 100, 1, 16777215, this.screenWidth, 0);
                     break;
                  }
                  // Level 44 repaints the backdrop before the panel. The scene was already drawn
                  // at the top of this branch, so the panel ends up on a freshly painted
                  // background.
                  switch(this.level) {
                  case 44:
                     this.paintScreen(this.backGraphics, this.bgIndex, graphics);
                     break;
                  default:
                     break;
                  }
                  this.drawPanel(graphics);
                  break;
               }
               default:
                  this.drawPanel(graphics);
                  break;
               }

               this.doneFlag = 1;
            }
            break;
         case 15:
            // Mini-game screens 15 to 22 share one pattern on `activityCode`: 32 and 33 draw the
            // opening, 34 the playing round with the HUD or the help page when `state` is 61, and
            // 35 the result.
            this.paintScreen(this.backGraphics, 2, graphics);
            if(this.screenId == 11) {
               this.drawState(graphics, (byte)2);
            }

            switch(this.activityCode) {
            case 32:
            case 33:
               // Two rows of three pedestals, 71 px apart horizontally and 77 px apart vertically,
               // each with two small images at its base.
               for(int row = 0; row < 2; ++row) {
                  for(int col = 0; col < 3; ++col) {
                     graphics.drawImage(this.images[0], 23 + col * 71, 81 + row * 77, 20);
                     graphics.drawImage(this.images[1], 27 + col * 71, 119 + row * 77, 20);
                     graphics.drawImage(this.images[1], 53 + col * 71, 119 + row * 77, 20);
                  }
               }

               this.introScene.drawStateSprites(graphics);
               this.drawWipe(graphics, 1);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.introScene.render(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            case 35:
               this.drawWipe(graphics, 1);

               for(int row = 0; row < 2; ++row) {
                  for(int col = 0; col < 3; ++col) {
                     graphics.drawImage(this.images[0], 23 + col * 71, 81 + row * 77, 20);
                     graphics.drawImage(this.images[1], 27 + col * 71, 119 + row * 77, 20);
                     graphics.drawImage(this.images[1], 53 + col * 71, 119 + row * 77, 20);
                  }
               }

               this.drawResult(graphics);
               break;
            default:
               break;
            }

            // The lives counter moves 4 px right once it reaches two digits.
            if(this.introScene.lives >= 10) {
               this.drawNumber(graphics, this.images[37], this.introScene.lives, 25, 263, 12, 14);
            } else {
               this.drawNumber(graphics, this.images[37], this.introScene.lives, 21, 263, 12, 14);
            }

            // Resets the clip the mini-game drawing may have narrowed, so the shared drawing after
            // the switch is not cut off.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            break;
         case 16:
            this.paintScreen(this.backGraphics, 3, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawWipe(graphics, 2);
               this.battleScreen.drawPhase(graphics);
               this.battleScreen.drawBoard(graphics);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34: {
               MiniGameView view = this.battleScreen;
               // countdown timer; when it runs out the round ends
               if(view.game.state == 0 && view.game.screenId2 == 0) {
                  view.game.score--;
                  if(view.game.score < 0) {
                     view.game.toggle = 0;
                     view.game.busyFlag = 1;
                     view.game.activityCode = 35;
                     view.game.loadScreen(35);
                  }
               }

               view.game.drawWipe(graphics, 2);
               view.drawPhase(graphics);
               view.drawBoard(graphics);
               view.drawSlots(graphics);
               if(view.game.selectedSlot != -1 && view.flags[12] != -1) {
                  view.drawRoundEnd(graphics);
               }

               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            }
            case 35:
               this.drawWipe(graphics, 2);
               this.battleScreen.drawBoard(graphics);
               this.drawResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 17:
            this.paintScreen(this.backGraphics, 4, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawWipe(graphics, 3);
               graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34: {
               MatchBoard board = this.brewBoard;
               // elapsed time; the round ends when it reaches the limit
               if(board.game.state == 0 && board.game.screenId2 == 0) {
                  board.game.score++;
                  if(board.game.score >= 600) {
                     board.game.toggle = 0;
                     board.game.busyFlag = 1;
                     board.game.activityCode = 35;
                     board.game.loadScreen(35);
                  }
               }

               // Delayed reset. Once the board sets `countdown` to 0, the slots are reset five
               // frames later and the counter parks at -1.
               if(board.countdown >= 0) {
                  board.countdown++;
                  if(board.countdown == 5) {
                     board.resetSlots();
                     board.countdown = -1;
                  }
               }

               board.game.drawWipe(graphics, 3);
               // Board cells are 27 px apart starting at (27, 23). The cell under the cursor is
               // filled light blue before the board is drawn over it.
               this.fillRect(graphics, 27 + board.moveColumn * 27, 23 + board.moveRow * 27, 26, 26, 45, 86, 255);
               board.updateMove();
               board.paintBoard(graphics);
               // With nothing selected, the cursor sprite alternates between two 30-px frames
               // using `animFrame2`. Once a slot is selected, nested bands highlight the whole
               // column and row of the cursor instead.
               if(board.game.selectedSlot == -1) {
                  board.game.drawImageClipped(graphics, board.game.images[6], 25 + board.moveColumn * 27, 22 + board.moveRow * 27, 30, 30, 25 + board.moveColumn * 27 - board.game.animFrame2 * 30, 22 + board.moveRow * 27);
               } else {
                  this.drawRect(graphics, 26 + board.moveColumn * 27, 22, 28, 163, 12, 162, 255);
                  this.drawRect(graphics, 26, 22 + board.moveRow * 27, 163, 28, 12, 162, 255);
                  this.drawRect(graphics, 25 + board.moveColumn * 27, 21, 30, 165, 12, 75, 255);
                  this.drawRect(graphics, 25, 21 + board.moveRow * 27, 165, 30, 12, 75, 255);
               }

               // The backdrop, character and any active effect are drawn after the board, so they
               // sit on top of it. An effect is drawn only when `effectState[0]` is not -1.
               board.paintBackdrop(graphics);
               board.paintCharacter(graphics);
               if(board.effectState[0] != -1) {
                  board.paintEffect(graphics);
               }

               graphics.setClip(0, 0, board.game.screenWidth, board.game.screenHeight);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            }
            case 35:
               this.drawWipe(graphics, 3);
               this.drawResult(graphics);
               break;
            default:
               break;
            }

            this.drawNumber(graphics, this.images[21], this.brewBoard.lives, 210, 263, 12, 14);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            break;
         case 18:
            this.paintScreen(this.backGraphics, 5, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               // Eighty 2-px steps across the bottom at y 259 form a strip from x 54 to 212.
               for(int i = 0; i < 80; ++i) {
                  graphics.drawImage(this.images[3], 54 + (i << 1), 259, 20);
               }

               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.dialogScreen.paint(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            case 35:
               this.paintTrainingScreen(graphics);
               break;
            default:
               break;
            }
            break;
         case 19:
            this.paintScreen(this.backGraphics, 6, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.cupView.paint(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            case 35:
               this.paintTrainingScreen(graphics);
               break;
            default:
               break;
            }
            break;
         case 21:
            this.paintScreen(this.backGraphics, 7, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawWipe(graphics, 7);

               // Nine objects in three rows: i / 3 picks the row's y values from `anchors` and
               // `offsets`. Anchor 33 (HCENTER|BOTTOM) stands each object on its base point.
               for(int i = 0; i < 9; ++i) {
                  graphics.drawImage(this.images[10], this.effectView.anchors[i], this.effectView.anchors[9 + i / 3], 20);
                  graphics.drawImage(this.images[i + 1], this.effectView.baseX[i], this.effectView.offsets[2 + i / 3 * 3], 33);
               }

               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.effectView.render(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            case 35:
               this.drawResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 22:
            this.paintScreen(this.backGraphics, 8, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.battleState.drawBoard(graphics);
               this.drawWipe(graphics, 8);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.battleState.render(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawHud(graphics);
               }
               break;
            case 35:
               this.drawResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 80:
            // Clears to black before background 80, then draws the panel.
            this.fillRect(graphics, 0, 0, this.screenWidth, this.screenHeight, 0, 0, 0);
            this.paintScreen(this.backGraphics, 80, graphics);
            this.drawPanel(graphics);
            break;
         case 90:
            this.paintScreen(this.backGraphics, 90, graphics);
            if(this.activityCode == 36) {
               this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
               // For event 120, the stamina gain is read from `bonusValues` at item index minus 8,
               // so that item index must be at least 8. Other cases show a fixed 30.
               if(this.comboCount == 120) {
                  TextRenderer.drawText(graphics, new StringBuffer().append("体力 + ").append(this.bonusValues[this.itemIndexes[this.difficulty] - 8]).append(" 上升").toString(), 120, 96, 1, 16777215, this.screenWidth, 0);
                  break;
               }

               TextRenderer.drawText(graphics, "体力 + 30 上升", 120, 96, 1, 16777215, this.screenWidth, 0);
            }
            break;
         case 100:
            // striped fade between scenes
            if(!this.fadingOut) {
               if(this.subState < 6) {
                  ++this.subState;
                  for(int i = 0; i < this.screenHeight / 4 + 1; ++i) {
                     this.fillRect(graphics, 0, i << 2, this.screenWidth, this.subState, 0, 0, 0);
                  }

                  if(this.subState >= 4) {
                     this.paintTransition(graphics, this.nextScene);
                  }
               }
               break;
            }
            // Uncovering draws the next scene first and then stripes that shrink by one pixel per
            // frame. Once the count passes below 0, screens 10, 11, 14, 80 and 120 (and 90 only
            // for event 120) start sound 213.
            if(this.subState >= 0) {
               this.paintTransition(graphics, this.nextScene);
               for(int i = 0; i < this.screenHeight / 4 + 1; ++i) {
                  this.fillRect(graphics, 0, i << 2, this.screenWidth, this.subState, 0, 0, 0);
               }

               --this.subState;
               if(this.subState < 0) {
                  switch(this.screenId) {
                  case 10:
                  case 11:
                  case 14:
                  case 80:
                  case 120:
                     this.sound.play(213, true);
                     break;
                  case 90:
                     if(this.comboCount == 120) {
                        this.sound.play(213, true);
                     }
                     break;
                  default:
                     break;
                  }
               }
            }
            break;
         case 110:
            this.paintScreen(this.backGraphics, 90, graphics);
            break;
         case 120:
            this.paintScreen(this.backGraphics, this.bgIndex, graphics);
            // Top label shows `stats[1]`, centred at x 118.
            this.drawLabeledValue(graphics, "", new StringBuffer().append(this.stats[1]).append("").toString(), 118, 12, 16777215, 0);
            switch(this.level) {
            case 2:
               // Level 2 asks a yes/no question. The answer matching `toggle` (0 for yes) is drawn
               // in a highlight colour and the other in white, with two 9-px markers taken from
               // different slices of `barImages[1]`.
               if(this.battleSubState == 0) {
                  this.drawFrame(graphics, 22, 92, 211, 105, 7, 0, 188);
                  TextRenderer.drawText(graphics, this.errorMessages[1], 32, 60, 0, 16777215, 205, 0);
                  TextRenderer.drawText(graphics, "/", this.screenWidth / 2 + 5, 156, 1, 16777215, this.screenWidth - 8, 0);
                  // the selected answer is highlighted
                  if(this.toggle == 0) {
                     TextRenderer.drawText(graphics, "是", this.screenWidth / 2 - 17, 156, 1, 16711704, this.screenWidth - 8, 0);
                     TextRenderer.drawText(graphics, "否", this.screenWidth / 2 + 23, 156, 1, 16777215, this.screenWidth - 8, 0);
                  } else {
                     TextRenderer.drawText(graphics, "是", this.screenWidth / 2 - 17, 156, 1, 16777215, this.screenWidth - 8, 0);
                     TextRenderer.drawText(graphics, "否", this.screenWidth / 2 + 23, 156, 1, 16711704, this.screenWidth - 8, 0);
                  }

                  this.drawImageClipped(graphics, this.barImages[1], 99, 169, 9, 13, 99, 145);
                  this.drawImageClipped(graphics, this.barImages[1], 132, 169, 9, 13, 123, 145);
                  break;
               }
               // Sub-state 2 shows the reward notice; any other sub-state shows the panel.
               if(this.battleSubState == 2) {
                  this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
                  TextRenderer.drawText(graphics, "好评 +2", this.screenWidth / 2 - 4, 95, 1, 16777215, this.screenWidth, 0);
                  break;
               }
               this.drawPanel(graphics);
               break;
            default:
               this.drawPanel(graphics);
               break;
            }
            break;
         case 999: {
            // pause screen
            int x = this.screenWidth - TextRenderer.charWidth * 5 >> 1;
            int y = this.screenHeight - TextRenderer.lineHeight >> 1;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(-1);
            graphics.drawString("游戏已暂停", x, y, 0);
            graphics.drawString("返回", this.screenWidth - 5, this.screenHeight, 40);
            break;
         }
         default:
            break;
         }

         // On mini-game screens, a corner badge is drawn. Its 11-px-high marker is taken from the
         // row chosen by `difficulty`. The badge is hidden on the result screen (35) and when
         // `phase` is 3.
         if(this.screenId >= 15 && this.screenId <= 22) {
            if(this.activityCode != 35 && this.phase != 3) {
               this.drawImageClipped(graphics, this.background, 2, 2, 25, 32, 2, 2);
               this.drawImageClipped(graphics, this.background, 9, 12, 10, 11, -16, 12 - this.difficulty * 11);
            }
         }

         graphics.setColor(0);
         // The banner strip uses fixed coordinates from y 320, 240 px wide and 120 px high, and
         // does not follow `screenWidth` or `screenHeight`.
         graphics.fillRect(0, 320, 240, 120);
         graphics.drawImage(this.leftBanner, 0, 320, 0);
         graphics.drawImage(this.rIcon, 120, 320, 0);
         return;
      }

      int width = this.screenWidth;
      int height = this.screenHeight;
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16777215);
      // Mode 1 asks to confirm quitting. Mode 2 shows a final full-screen image.
      switch(this.exitMode) {
      case 1:
         graphics.drawString("确定退出", width / 2, 130, 17);
         graphics.drawString("返回", 0, height, 36);
         graphics.drawString("确定", width, height, 40);
         return;
      case 2:
         // The image is loaded on first use and kept in the field. If loading fails, the trace is
         // printed and the field stays null, so the load is tried again on the next frame.
         if(this.backgroundImage == null) {
            try {
               this.backgroundImage = Image.createImage("/last.png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         graphics.drawImage(this.backgroundImage, 0, 0, 0);
         break;
      default:
         break;
      }
   }
}
