/*
 * Routes key presses for three different mini-games into state changes on their shared objects
 * (dialogScreen, cupView, effectView) and plays a sound effect for each outcome. Every handler
 * first checks this.state: at 0 the game is being played and keys act on the game; any other value
 * sends the key to processKey. Pressing -7 during play sets state 4 and calls initGameImages with
 * the key. selectedSlot is shared but means something different per handler: a digit cursor in
 * handleGameKey, the chosen answer in handleQuizKey (-2 while none is chosen), and the pressed
 * lane number in handlePuzzleKey2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
* 메인 클래스
* 데이터, 게임로직, 화면에 그려주는 역할(Canvas, Thread) 포함
*/
public final class GameCanvas
  extends BufferedCanvas
  implements Runnable
{
  private FoodPickGame dialogScreen;
  private QuizScreen cupView;
  private MiniGame7 effectView;
  /**
   * Allocated with four entries when the star key opens dialogScreen state 3, and set back to null
   * when that state closes, so a null value is what makes loadImageGroup(2) run again on the next
   * opening.
   */
  private Image [] popupImages;
  private byte animStep;
  public int screenWidth;
  /**
   * In handlePuzzleKey2, stats[9] picks the timing row whose third entry (index stats[9]*3+2) is
   * the base hit-window width.
   */
  public int[] stats;

  private byte attemptLevel; 
  private byte doneFlag;

  public int activityCode;

  public byte state;
  public byte mode;
  /**
   * Only the digit handler and the puzzle handler give it a range (0..5 and 1..9); the quiz
   * handler treats -2 as "no answer yet".
   */
  public byte selectedSlot;
  
  public Image[] images;
  public static byte[] codeTable = { 2, 1, 4, 0, 0 };
  public byte[] levelBytes;
  public byte action;
  private byte [][] navTable;
  public short score; 
  public Coffee coffee;
  public SoundPlayer sound;
  public PngCodec menu;
  /**
   * In handlePuzzleKey2, a nonzero grid[3][0] adds a second timing entry,
   * timings[(grid[3][0]-1)*3+2], to every hit window.
   */
  public byte[][] grid;

  /**
   * Number-entry game: digit keys fill dialogScreen.playerInputs left to right, pound clears them,
   * and confirm (-6/-5) builds a number from the entered digits and compares it with the last
   * value of dialogScreen.sequence times 100, recording 1 or 2 in results[currentRound].
   */
  private void handleGameKey(int key)
  {
    switch(key)
    {
    case -7:
      // The key leaves play for state 4 only when state is 0; in any other state the same key goes
      // to processKey instead.
      if (this.state == (byte) 0)
      {
        this.state = 4;
        initGameImages(key);
      }
      else
        processKey(key);
      break;
    case -6:
    case -5:
      if(this.state == (byte)0)
      {
        if(this.dialogScreen.state == (byte)2)
        {
          // -1 marks a round still waiting for a confirm; any other value ignores confirm so one
          // round is judged once.
          if(dialogScreen.animStep == -1)
          {
            // selectedSlot counts how many digits were entered, so 5 means all five positions are
            // filled and the answer is read as a five-digit number.
            if (selectedSlot == 5)
            {
              // Worked example: inputs 1,2,0,0,0 give 12000, which matches only when the last
              // sequence value is 120.
              int intAns = dialogScreen.playerInputs[0] * 10000 + dialogScreen.playerInputs[1] * 1000
                + dialogScreen.playerInputs[2] * 100 + dialogScreen.playerInputs[3] * 10 + dialogScreen.playerInputs[4];
              if(intAns == (dialogScreen.sequence[dialogScreen.sequence.length - 1] * 100))
              {
                // 성공처리
                dialogScreen.results[dialogScreen.currentRound] = 1;
                sound.play(217, false);
                
                // spare counts correct answers; it is raised only on this success path and the
                // four-digit one.
                dialogScreen.spare += 1;
              }
              else
              {
                // 실패처리
                sound.play(224, false);
                dialogScreen.results[dialogScreen.currentRound] = 2;
              }
            }
            
            else if (selectedSlot == 4)
            {
              // Four digits: inputs 3,5,0,0 give 3500, matching a last sequence value of 35; the
              // unused fifth entry is still -1 and is not read.
              int intAns = dialogScreen.playerInputs[0] * 1000
                + dialogScreen.playerInputs[1] * 100 + dialogScreen.playerInputs[2] * 10 + dialogScreen.playerInputs[3];
              if (intAns == dialogScreen.sequence[dialogScreen.sequence.length - 1] * 100)
              {
                // 성공처리
                dialogScreen.results[dialogScreen.currentRound] = 1;
                dialogScreen.spare += 1;
                sound.play(217, false);
              }
              else
              {
                // 실패처리
                sound.play(224, false);
                dialogScreen.results[dialogScreen.currentRound] = 2;
              }
            }
            else
            {
              // Confirming with fewer than four digits always counts as wrong, with no comparison
              // made.
              sound.play(224, false);
              dialogScreen.results[dialogScreen.currentRound] = 2;
            }
            dialogScreen.animStep = (byte)0;  // 두번입력할 수 없도록
          }
        }
        else if(dialogScreen.state == (byte)3)
        {
          // State 3 is the popup opened by the star key; confirm closes it back to the entry state
          // 2 and drops its images.
          dialogScreen.state = (byte)2;
          popupImages = null;
        }
      }
      else
        processKey(key);
      break;
    case -4:
    case -3:
    case -2:
    case -1:
      // Arrow-style keys do nothing during play in this game; they only matter to processKey.
      if (this.state != (byte) 0)
      {
        processKey(key);
      }
      break;
    case Canvas.KEY_POUND:
      if (this.state == (byte) 0)
      {
        if (this.dialogScreen.state == 2 && dialogScreen.animStep == -1)
        {
          // Resets every position to -1 (empty) and moves the cursor back to the first digit,
          // allowed only while the round is still waiting for a confirm.
          for (byte i = 0; i < dialogScreen.playerInputs.length; ++i)
          {
            dialogScreen.playerInputs[i] = -1;
          }
          sound.play(219, false);
          selectedSlot = (byte) 0;
        }
      }
      break;
    case Canvas.KEY_STAR:
      if (this.state == (byte) 0)
      {
        // From dialogScreen state 0, star starts the game: state 1, score reset to 0 and the
        // current sound stopped.
        if (dialogScreen.state == (byte) 0)
        {
          dialogScreen.state = 1;
          this.score  = 0;
          this.sound.stop();
        }
        else if (dialogScreen.state == (byte) 2)
        {
          // slotCount limits how many times the popup can be opened; each opening spends one, and
          // at 0 the star key is ignored.
          if(dialogScreen.slotCount > 0)
          {
            dialogScreen.slotCount -= 1;
            dialogScreen.state = 3;
            // Images are loaded only when the array is null, so reopening without a close in
            // between does not reload them.
            if(this.popupImages == null)
            {
              this.popupImages = new Image[4];
              loadImageGroup(2);
            }
          }
        }
      }
      break;
    case Canvas.KEY_NUM0:
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
    case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM5:
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM7:
    case Canvas.KEY_NUM8:
    case Canvas.KEY_NUM9:
      if (this.state == (byte) 0)
      {
        // A digit is stored only in entry state 2 while unconfirmed, only at an empty position,
        // and only while the cursor is at most 4; after the fifth digit the cursor is 5 and
        // further digits are ignored.
        if (dialogScreen.state == 2 && dialogScreen.animStep == -1 && selectedSlot <= 4
            && dialogScreen.playerInputs[selectedSlot] == -1)
        {
          // key - KEY_NUM0 turns the key code into its digit 0..9.
          dialogScreen.playerInputs[selectedSlot] = (byte) (key - Canvas.KEY_NUM0);
          sound.play(218, false);
          ++selectedSlot;
        }
      }
      else
        processKey(key);
      break;
    default:
    }
  }
  
  /**
   * Quiz game: keys 1-4 pick an answer for cupView.questions[questionIndex], whose entry 5 holds
   * the correct text; once cupView.phase is 2, confirm, arrows or 5 move to the next question and
   * the set ends after (mode+1)*10 questions.
   */
  private void handleQuizKey(int key)
  {
    switch(key)
    {
    case -7:
      if (this.state == (byte) 0)
      {
        sound.stop();
        this.state = 4;
        initGameImages(key);
      }
      else
      {
        processKey(key);
        // After processKey handles -7 outside play, the current question's questionState is reset
        // to 0.
        cupView.questionState = 0;
      }        
      break;
    case -6:
    case -5:
    case -4:
    case -3:
    case -2:
    case -1:
    case Canvas.KEY_NUM5:
      if (this.state != (byte) 0)
      {
        processKey(key);
      }
      else
      {
        // Phase 2 is the only phase in which these keys advance; the next question starts with
        // score, questionState and phase all reset to 0.
        if(cupView.phase == 2)
        {
          ++(cupView.questionIndex);
          score = 0;
          cupView.questionState = 0;
          cupView.phase = 0;
          
          // Example: mode 1 ends the quiz when questionIndex reaches 20, then activityCode and the
          // loaded screen are both set to 35.
          if(cupView.questionIndex >= (this.mode + 1) * 10)
          {
            activityCode = 35;
            loadScreen(35);
          }            
        }
      }
      break;
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
    case Canvas.KEY_NUM4:
      if (this.state == (byte) 0)
      {
        // An answer is taken only while selectedSlot is -2 and the question is not in phase 2, so
        // a second key on the same question is ignored.
        if (selectedSlot == -2 && cupView.phase != 2)
        {
          selectedSlot = (byte) (key - Canvas.KEY_NUM0);

          sound.play(218, false);
          // 정답
          if(cupView.questions[cupView.questionIndex][selectedSlot].equals(cupView.questions[cupView.questionIndex][5]))
          {
            cupView.animState[0] = 0;
            cupView.flashState[0] = 1;
            // spareFlag counts correct answers across the quiz.
            cupView.spareFlag += 1;
            sound.play(217, false);
            
          }
          else
          {
            // Only mode 0 moves a wrong answer to phase 1; in other modes phase is left unchanged.
            if(mode == 0)
              cupView.phase = 1;
            cupView.animState[0] = 2;
            cupView.flashState[0] = 2;
            sound.play(224, false);
          }
          // Records 1 (correct) or 2 (wrong) for this question index, copied from flashState[0].
          cupView.answerStates[cupView.questionIndex] = cupView.flashState[0];
          cupView.questionState = -1;
        }     
      }
      else
      {
        processKey(key);
      }
      break;
    case Canvas.KEY_NUM6:
    // Keys 6 and 8 only reach processKey; during play they are ignored.
    case Canvas.KEY_NUM8:
      if (this.state != (byte)0)
      {
        processKey(key);
      }
      break;
    
    default:
    }
  }
  /**
   * Timing game with nine lanes in three rows of three: key n picks lane n-1 in row (n-1)/3, and
   * one press judges every visible lane of that row at once, then marks the row busy so it can be
   * judged only once until rowBusy is cleared.
   */
  private void handlePuzzleKey2(int key)
  {
    switch(key)
    {
    case -7:
      if(this.state == (byte)0) // 종료  
      {
        // 사용자 종료, 정산 화면 이동
        sound.stop();
        this.state = 4;
        initGameImages(key);
      }
      else
      {
        processKey(key);
    
        // When processKey brings state back to 0, looping sound 220 is started again.
        if(this.state == (byte)0)  // 게임 다시 시작
        {
          sound.play(220, true);
        }
      }
      break;
    case -6:
    case -5:
      // -6/-5 have no effect during play here.
      if(this.state != (byte)0)
      {
        processKey(key);
    
        if(this.state == (byte)0)  // 게임 다시 시작
        {
          sound.play(220, true);
        }
      }
      break;
    case -4:
    case -3:
    case -2:
    case -1:
      if(this.state != (byte)0)
      {
        processKey(key);
      }
      break;
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
    case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM5:
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM7:
    case Canvas.KEY_NUM8:
    case Canvas.KEY_NUM9:
      if(this.state == (byte)0)
      {
        this.selectedSlot = (byte)(key - Canvas.KEY_NUM0);
        switch(this.selectedSlot)
        {
        case 1 :
        case 2 :
        case 3 : 
          // The row index is (selectedSlot-1)/3, so keys 1-3 test rowBusy[0]; a busy row ignores
          // the press entirely.
          if (effectView.rowBusy[(selectedSlot - 1) / 3] == 0)
          {
            for (byte i = 0; i < 3; ++i)
            {
              // A lane is judged only if laneState[i][0] is not -1 and its position
              // laneState[i][1] lies at least one sprite width inside both screen edges; lanes
              // outside that band are left untouched.
              if (effectView.laneState[i][0] != (byte) -1 && effectView.laneState[i][1] >= 0 + images[effectView.spriteTable[i][0]].getWidth()
                  && effectView.laneState[i][1] <= screenWidth - images[effectView.spriteTable[i][0]].getWidth())
              {
                if (i == (selectedSlot - 1))
                {
                  // 애니메이션 확인 + 시각 확인
                  if(grid[3][0] != 0)
                  {
                    // Window width is w = base + extra around target laneState[i][4]; the upper
                    // bound reads laneState[selectedSlot-1][4], which is the same lane here.
                    // Example: base 4, extra 2, target 100 gives grade 1 for 94..106, grade 2 for
                    // 90..110, grade 3 for 86..114, else 4.
                    if(effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2]) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2]) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 2) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2] * 2) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 3) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2] * 3) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      effectView.laneState[i][6] = 4; // 지각
                  }
                  else
                  {
                    // Without the extra term only the base width is used: base 4, target 100 gives
                    // grade 1 for 96..104, grade 2 for 92..108, grade 3 for 88..112, else 4.
                    if(effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2]) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2]) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 2) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2] * 2) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 3) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2] * 3) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      effectView.laneState[i][6] = 4; // 지각
                  }
                  
                  
                  effectView.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }
                else  
                {
                  // Every other visible lane in the same row is graded 4, the same as a miss, and
                  // also starts disappearing.
                  effectView.laneState[i][6] = 4;
                  effectView.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }

                // Set once per judged lane, all in the same row; if no lane of the row is visible,
                // the row stays free and the next press is judged again.
                effectView.rowBusy[i / 3] = 1;
              }
            }
          }
          
          break;
          
        case 4 :
        case 5 :
        case 6 :
          // Same judgement as keys 1-3, with the loop limited to lanes 3..5 of row 1.
          if (effectView.rowBusy[(selectedSlot - 1) / 3] == 0)
          {
            for (byte i = 3; i < 6; ++i)
            {
              if (effectView.laneState[i][0] != (byte) -1 && effectView.laneState[i][1] >= 0 + images[effectView.spriteTable[i][0]].getWidth()
                  && effectView.laneState[i][1] <= screenWidth - images[effectView.spriteTable[i][0]].getWidth())
              {
                if (i == (selectedSlot - 1))
                {
                  // 애니메이션 확인 + 시각 확인
                  if(grid[3][0] != 0)
                  {
                    if(effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2]) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2]) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 2) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2] * 2) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 3) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2] * 3) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      effectView.laneState[i][6] = 4; // 지각
                  }
                  else
                  {
                    if(effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2]) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2]) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 2) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2] * 2) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 3) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2] * 3) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      effectView.laneState[i][6] = 4; // 지각
                  }
                  
                  
                  effectView.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }
                else  
                {
                  effectView.laneState[i][6] = 4;
                  effectView.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }

                effectView.rowBusy[i / 3] = 1;
              }
            }
          }
          
          break;
          
        case 7 :
        case 8 :
        case 9 :
          // Same judgement again for lanes 6..8 of row 2.
          if (effectView.rowBusy[(selectedSlot - 1) / 3] == 0)
          {
            for (byte i = 6; i < 9; ++i)
            {
              if (effectView.laneState[i][0] != (byte) -1 && effectView.laneState[i][1] >= 0 + images[effectView.spriteTable[i][0]].getWidth()
                  && effectView.laneState[i][1] <= screenWidth - images[effectView.spriteTable[i][0]].getWidth())
              {
                if (i == (selectedSlot - 1))
                {
                  // 애니메이션 확인 + 시각 확인
                  if(grid[3][0] != 0)
                  {
                    if(effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2]) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2]) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 2) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot- 1][4] + (effectView.timings[stats[9]*3 + 2] * 2) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 3) - effectView.timings[(grid[3][0]-1)*3 + 2] <= effectView.laneState[i][1]
                        && effectView.laneState[selectedSlot - 1][4] + (effectView.timings[stats[9]*3 + 2] * 3) + effectView.timings[(grid[3][0]-1)*3 + 2] >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      effectView.laneState[i][6] = 4; // 지각
                  }
                  else
                  {
                    if(effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2]) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2]) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 2) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2] * 2) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (effectView.laneState[i][4] - (effectView.timings[stats[9]*3 + 2] * 3) <= effectView.laneState[i][1]
                        && effectView.laneState[i][4] + (effectView.timings[stats[9]*3 + 2] * 3) >= effectView.laneState[i][1])
                    {
                      effectView.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      effectView.laneState[i][6] = 4; // 지각
                  }
                  
                  
                  effectView.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }
                else  
                {
                  effectView.laneState[i][6] = 4;
                  effectView.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }

                effectView.rowBusy[i / 3] = 1;
              }
            }
          }
          
          break;
        default:
        }
      }
      else
      {
        // Outside play, digit keys go to processKey, and returning to state 0 restarts looping
        // sound 220.
        processKey(key);
        
        if(this.state == (byte)0)  // 게임 다시 시작
        {
          sound.play(220, true);
        }
      }
      break;
    default:
    }
  }
}
