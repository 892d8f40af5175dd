/*
 * Plays a three-day block of 记忆, 销售 and 制作 as one game, then a block of 答题 that ends on the exam
 * date, and the exam itself. The tests run in name order on Game.canvas. a_ sets the plan through
 * continueFrom, and each test ends by setting skipQuestion and confirming the result so that the
 * next day starts its job directly. play() waits for a job screen to reach play (34). result()
 * waits for the result (35) and checks that the stats change only once. Each mini-game's private
 * state is reached through Game.field and driven by key codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs 记忆 (18), 销售 (21) and 制作 (22) as three planned days of one block, then 答题 (19) on the
 * last day of a block that ends on the exam date, and the exam. Tutorials are marked done and the
 * customer question is skipped (skipQuestion), so each day starts its job.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StudySalesMakingTest {

    /**
     * Cell picture n is answered with ARROW_KEYS[n], so picture 0 takes the character '2'.
     */
    private static final int[] ARROW_KEYS = {50, 56, 52, 54}; // 2 8 4 6 for cell pictures 0..3

    private static void play(int screen) throws InterruptedException {
        Game.waitFor("job " + screen, () -> Game.canvas.screenId == screen && Game.canvas.activityCode == 34);
    }

    /** Waits for the result (35) to be applied, then checks a few frames later that it was applied once. */
    private static int[] result() throws InterruptedException {
        GameCanvas g = Game.canvas;
        // busyFlag 0 is also needed, so the stats are read only after the result has settled.
        Game.waitFor("the result", () -> g.activityCode == 35 && g.busyFlag == 0);
        int[] stats = g.stats.clone();
        // If the result were applied a second time, the stats would differ after this pause and
        // the assertion would fail.
        Thread.sleep(500);
        assertEquals("the result is applied once", Arrays.toString(stats), Arrays.toString(g.stats));
        return stats;
    }

    private static void type(int number) throws InterruptedException {
        // Pads to five digits and sends each digit's character code; 4500, for example, becomes
        // '0','4','5','0','0'.
        for (char c : String.format("%05d", number).toCharArray())
            Game.key(c);
    }

    @Test
    public void a_memoryRightWrongAndTimedOutTotalsGainTheTiersReward() throws Exception {
        GameCanvas g = Game.newGame();
        Game.continueFrom(c -> {
            c.itemIndexes[0] = 3;
            c.itemIndexes[1] = 5;
            c.itemIndexes[2] = 6;
            c.dayTiers[3] = 2; // 记忆 高
            c.levelBytes[33] = c.levelBytes[55] = 1; // tutorials of 梦幻时间 and 夏日语录 done
            c.dayIndex = 0;
            c.resultCode = 1; // resume into the planned days
            c.eventId = -1;
        });
        play(18);
        FoodPickGame m = Game.field("memoryGame");
        int[] before = g.stats.clone();
        // The first '*' starts buying (state 2), the second peeks at the prices (state 3), and
        // FIRE returns to buying with 2 peeks left.
        Game.key(42);
        Game.waitFor("buying", () -> m.state == 2);
        Game.key(42);
        assertEquals("* peeks at the prices", 3, m.state);
        Game.key(Game.FIRE);
        assertEquals(2, m.state);
        assertEquals(2, m.peeksLeft);
        // '9' enters a digit and '#' (35) clears it, so the first round starts with no input.
        Game.keys(57, 35);
        assertEquals("# clears the digits", -1, m.playerInputs[0]);
        for (int round = 0; round < 10; round++) {
            int r = round;
            Game.waitFor("round " + r, () -> m.currentRound == r && m.animStep == -1);
            // The right total is the last entry of the sequence times 100.
            int total = m.sequence[m.sequence.length - 1] * 100;
            if (round == 2) {
                // Lowering g.score makes the round's bar run out, so round 2 ends as a timeout
                // (result 2).
                g.score = 167; // the bar runs out 3 ticks later
                Game.waitFor("the timeout", () -> m.results[r] == 2);
                continue;
            }
            // Round 1 is typed 100 too high, so it counts as wrong; with round 2 timed out, 8 of
            // the 10 rounds are right.
            type(round == 1 ? total + 100 : total);
            Game.key(Game.FIRE);
            assertEquals("round " + round, round == 1 ? 2 : 1, m.results[round]);
        }
        int[] after = result();
        assertEquals(8, m.correctCount);
        assertEquals("熟练 from the 高 row", before[2] + 18, after[2]);
        // The day costs 5 stamina.
        assertEquals(before[0] - 5, after[0]);
        Game.setField("skipQuestion", (byte) 1);
        Game.key(Game.FIRE);
        Game.loading();
    }

    @Test
    public void b_salesAHitScoresAndAMissIsLate() throws Exception {
        GameCanvas g = Game.canvas;
        play(21);
        MiniGame7 m = Game.field("salesGame");
        int money = g.stats[1], fame = g.gridOffsets[3][3];
        // A unit 0 to 4 pixels before its base is hit with key 49 + lane, which is the character
        // of the lane number plus 1.
        int hit = lane(m, 0, 4);
        int score = m.score;
        Game.key(49 + hit);
        assertTrue("hit grade " + m.laneState[hit][6], m.laneState[hit][6] >= 1 && m.laneState[hit][6] <= 3);
        Game.waitFor("the hit scores", () -> m.score >= score + 5);
        // A unit 24 to 150 pixels away is pressed too early in its run and is graded 4, late.
        int miss = lane(m, 24, 150);
        Game.key(49 + miss);
        assertEquals("late", 4, m.laneState[miss][6]);
        // At the 高 tier (timing level 2) the spawn window runs 5..10 frames, so a second unit
        // comes out while the first is on its way.
        Game.waitFor("the late one scored", () -> m.laneState[miss][0] == -1);
        int tier = g.stats[9];
        // Tier 2 is forced, g.score is reset and every lane is cleared so that new spawns can be
        // watched, then the tier is restored.
        g.stats[9] = 2;
        g.score = 0;
        for (short[] s : m.laneState)
            Arrays.fill(s, (short) -1);
        Game.waitFor("a second unit", () -> Arrays.stream(m.laneState).filter(s -> s[0] != -1).count() >= 2);
        g.stats[9] = tier;
        // A value near the round's end, as in the practice test's round(), so the result comes
        // soon.
        g.score = 595;
        int[] after = result();
        assertTrue("paid", after[1] > money);
        // 销售 runs at place 3, and a finished day there adds 3 to its 好评.
        assertEquals("好评 +3", fame + 3, g.gridOffsets[3][3]);
        Game.setField("skipQuestion", (byte) 1);
        Game.key(Game.FIRE);
        Game.loading();
    }

    /** A lane whose unit is still to reach its base, between near and far pixels away, inside the judged band. */
    private static int lane(MiniGame7 m, int near, int far) throws InterruptedException {
        // An array holds the result because the lambda can only capture effectively final locals.
        int[] found = {-1};
        Game.waitFor("a unit " + near + ".." + far + " px before its base", () -> {
            for (int l = 0; l < 9; l++) {
                short[] s = m.laneState[l];
                // The distance is measured along the unit's direction: when s[3] is 1 the base at
                // s[4] lies ahead of position s[1], otherwise it lies behind.
                int ahead = s[3] == 1 ? s[4] - s[1] : s[1] - s[4];
                // A unit counts only if it is alive, not yet graded, its row of three lanes is
                // free, and it is between 30 and 210, where presses are judged.
                if (s[0] != -1 && s[6] == -1 && m.rowBusy[l / 3] == 0 && s[1] >= 30 && s[1] <= 210 && ahead >= near && ahead <= far) {
                    found[0] = l;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void c_makingABarStoppedInItsWindowHitsALateOneMisses() throws Exception {
        GameCanvas g = Game.canvas;
        play(22);
        MiniGame8 m = Game.field("makingGame");
        int money = g.stats[1], fame = g.gridOffsets[5][3];
        // The game may already be past stage 0, so '5' is pressed only when it has not started.
        if (m.stage == 0) {
            Game.key(53);
            Game.waitFor("the first bar", () -> m.stage == 1);
        }
        // Holding '1' until bar 1 is within 18 of its target and then releasing stops it in the
        // window, and flags[0] stays 0.
        Game.hold(49);
        Game.waitFor("bar 1 at its window", () -> m.offsets[1] >= m.targets[1] - 18);
        Game.release(49);
        assertEquals("hit", 0, m.flags[0]);
        Game.waitFor("the second bar", () -> m.stage == 2 && m.effect[0] == -1);
        Game.hold(51);
        // Bar 2 is released only once the two offsets together reach 10 short of the target, which
        // is past the window, so flags[1] records a miss.
        Game.waitFor("bar 2 past its window", () -> m.offsets[1] + m.offsets[2] >= m.targets[2] - 10);
        Game.release(51);
        assertNotEquals("miss", 0, m.flags[1]);
        while (m.stage == 3) {
            // Each '9' is sent only once the previous tap's effect and press have ended, until the
            // stage moves on.
            Game.waitFor("a tap", () -> m.stage != 3 || (m.effect[0] == -1 && m.pressPhase == -1));
            if (m.stage == 3)
                Game.key(57);
        }
        Game.waitFor("the cells", () -> m.stage == 4 && m.pressPhase == -1);
        for (byte[] cell : m.cells)
            Game.key(ARROW_KEYS[cell[0]]);
        Game.waitFor("the round's score", () -> m.roundCount == 1);
        assertEquals("one flag missed gives 8", 8, m.score);
        // A small g.score ends the round so that the result follows.
        g.score = 3;
        int[] after = result();
        assertTrue("paid", after[1] > money);
        assertEquals("好评 +3", fame + 3, g.gridOffsets[5][3]);
        Game.key(Game.FIRE);
        Game.loading();
        Game.waitFor("the map after the block", () -> g.screenId == 12);
    }

    @Test
    public void d_quizRightAndWrongAnswersThenTheExamGivesTheCertificate() throws Exception {
        GameCanvas g = Game.canvas;
        Game.continueFrom(c -> {
            for (int i = 0; i < 3; i++) {
                c.itemIndexes[i] = 4;
                // The three days get month 2 and days 3, 4 and 5, and dayIndex 2 starts on the
                // last of them.
                c.currentDate[i][0] = 2;
                c.currentDate[i][1] = (byte) (3 + i); // the block ends on 2/6, the exam
            }
            c.dayIndex = 2; // its last day
            c.resultCode = 1;
        });
        play(19);
        QuizScreen q = Game.field("quizGame");
        int[] before = g.stats.clone();
        answer(q, 0, true);
        answer(q, 1, false);
        // After a wrong practice answer the right one is shown (phase 2), and '5' goes on to the
        // next question.
        Game.waitFor("the right answer shown", () -> q.phase == 2);
        Game.key(53);
        for (int i = 2; i < 10; i++)
            answer(q, i, true);
        int[] after = result();
        assertEquals(9, q.correctCount);
        // 9 right answers out of 10 give 熟练 +23, the amount for 90 out of 100.
        assertEquals("熟练 for 90 of 100", before[2] + 23, after[2]);
        Game.key(Game.FIRE);
        Game.loading();
        Game.waitFor("the exam period on the map", () -> g.screenId == 12 && g.mode == 1);
        // FIRE on the map in exam mode (1) starts the exam, which is also played on screen 19.
        Game.key(Game.FIRE);
        Game.loading();
        play(19);
        QuizScreen exam = Game.field("quizGame");
        answer(exam, 0, false);
        for (int i = 1; i < 20; i++)
            answer(exam, i, true);
        assertEquals("a wrong exam answer shows no help", 2, exam.answerStates[0]);
        after = result();
        assertEquals(19, exam.correctCount);
        // Passing adds 200 on top of the 23 from the quiz.
        assertEquals("passed: 熟练 200", before[2] + 23 + 200, after[2]);
        Game.key(Game.FIRE);
        assertEquals("咖啡师3级证书", 3, g.stats[3]);
        assertEquals(0, g.mode);
    }

    /** Answers question i with its right answer or a wrong one, and waits for the reply to show. */
    private static void answer(QuizScreen q, int i, boolean right) throws InterruptedException {
        // Waits for question i to be open for an answer: phase 0 with selectedSlot -2.
        Game.waitFor("question " + i, () -> q.questionIndex == i && q.phase == 0 && Game.canvas.selectedSlot == -2);
        int key = 1;
        // Starting from option 1, finds the first option that equals entry 5, the right answer, or
        // the first that differs from it when a wrong answer is wanted.
        while (q.questions[i][key].equals(q.questions[i][5]) != right)
            key++;
        // 48 + key is the character code of the option's digit.
        Game.key(48 + key);
        assertEquals("question " + i, right ? 1 : 2, q.answerStates[i]);
    }
}
