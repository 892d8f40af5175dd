/*
 * Checks what ending a day brings: dayDone builds the fields of a day whose last job is done,
 * Game.continueFrom or continueFromMenu saves them with saveGameData(2), and Continue loads them;
 * each test then presses keys and checks the canvas. The tests run in name order on the shared
 * Game.canvas, and test e starts on the main menu that test d ends on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the end of a day brings (finishSequence): the event, the review, the exam and the endings, each from a save made at the end of the day's last job. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CalendarTest {

    /** The save of a day whose three jobs are done, dated month/day (slot index), then Continue. */
    private static Consumer<GameCanvas> dayDone(int month, int day, Consumer<GameCanvas> more) {
        return g -> {
            g.dayIndex = 3;
            g.resultCode = 1;
            g.level = g.sceneSuspended = g.inBattle = g.mode = 0;
            g.eventId = -1;
            // Only slot 0 of currentDate is set; test a starts at 1/1 and expects 1/4 there
            // afterwards.
            g.currentDate[0][0] = (byte) month;
            g.currentDate[0][1] = (byte) day;
            // more runs last, so it overrides the defaults above, as test a does by setting
            // eventId to 1.
            more.accept(g);
        };
    }

    /** The same from the main menu: the game's own save and Continue. */
    private static GameCanvas continueFromMenu(Consumer<GameCanvas> setup) throws Exception {
        // This neither starts a game nor goes to the main menu, so the canvas must already be on
        // the main menu.
        GameCanvas g = Game.canvas;
        g.battleSubState = -100;
        setup.accept(g);
        Method save = GameCanvas.class.getDeclaredMethod("saveGameData", int.class);
        save.setAccessible(true);
        save.invoke(g, 2);
        return Game.continueGame();
    }

    @Test
    public void a_anEventSetByTheDayPlaysWithItsPictureThenTheMap() throws Exception {
        GameCanvas g = Game.continueFrom(dayDone(1, 1, c -> c.eventId = 1));
        assertEquals(80, g.screenId);
        assertEquals("event_1", g.currentScript);
        // At most ten presses, so an event screen that never closes fails the next assertion
        // instead of hanging.
        for (int i = 0; i < 10 && g.screenId == 80; i++)
            Game.key(Game.FIRE);
        Game.loading();
        assertEquals(12, g.screenId);
        assertEquals(-1, g.eventId);
        assertArrayEquals(new byte[] {1, 4}, g.currentDate[0]);
    }

    @Test
    public void b_theReviewTalksAboutThePlaceWithTheMostGoodwill() throws Exception {
        GameCanvas g = Game.continueFrom(dayDone(1, 13, c -> {
            // Place p gets goodwill p, then place 2 gets 30, the clear maximum, so the review must
            // be examinationIndex_2.
            for (int p = 0; p < 6; p++)
                c.gridOffsets[p][3] = p;
            c.gridOffsets[2][3] = 30;
        }));
        assertEquals(12, g.screenId);
        assertEquals(5, g.mode);
        assertEquals(81, g.activityCode);
        assertEquals("examinationIndex_2", g.currentScript);
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals(0, g.mode);
        assertEquals(0, g.activityCode);
    }

    @Test
    public void c_fourteenRightAnswersOfTheTwentyInTheExamRaiseTheRank() throws Exception {
        GameCanvas g = Game.continueFrom(dayDone(2, 3, c -> c.stats[3] = 1));
        assertEquals("考试期间", 1, g.mode);
        Game.key(Game.FIRE);
        Game.loading();
        assertEquals(19, g.screenId);
        Game.waitFor("the quiz", () -> g.activityCode == 34);
        QuizScreen quiz = (QuizScreen) Game.field("quizGame");
        assertEquals(20, quiz.answerStates.length);
        for (int q = 0; q < 20; q++) {
            String[] question = quiz.questions[q];
            int right = 1;
            // question[5] holds the right text, so right stops at the matching option among
            // question[1] to question[4].
            while (!question[right].equals(question[5]))
                right++;
            // 48 + n is the MIDP code of digit key n. Questions 0 to 13 get the right digit and
            // the rest get right % 4 + 1, which is always another option (4 gives 1, 2 gives 3),
            // so exactly 14 answers are right.
            Game.key(48 + (q < 14 ? right : right % 4 + 1));
            final int next = q + 1;
            // Waits for the quiz to move on, so no key lands on the same question twice.
            Game.waitFor("the next question", () -> quiz.questionIndex >= next);
        }
        Game.waitFor("the result", () -> g.activityCode == 35 && g.busyFlag == 0);
        assertEquals(14, quiz.correctCount);
        Game.key(Game.FIRE);
        assertEquals("咖啡师3级", 3, g.stats[3]);
        Game.loading();
        assertEquals(12, g.screenId);
        assertEquals(0, g.mode);
    }

    @Test
    public void d_theGoodEndingNeedsRank5AndTheCafesGoodwillThenItsPictureAndTheMenu() throws Exception {
        GameCanvas g = Game.continueFrom(dayDone(12, 11, c -> {
            c.stats[3] = 5;
            c.gridOffsets[1][3] = 200;
        }));
        assertEquals(2, g.mode);
        assertEquals(110, g.activityCode);
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals("家 is refused", 1, Game.intField("endingId"));
        // The first two choices are refused; the third, two RIGHT presses on, is taken.
        Game.keys(Game.RIGHT, Game.FIRE);
        assertEquals("书店 is refused", 1, Game.intField("endingId"));
        Game.keys(Game.RIGHT, Game.FIRE);
        assertEquals("老街咖啡是否要选择?", 2, Game.intField("endingId"));
        Game.key(Game.FIRE);
        assertEquals("ending_51", g.currentScript);
        assertEquals(51, Game.intField("endingId"));
        assertEquals("the good part", 25, g.level);
        Game.keys(Game.FIRE, Game.FIRE, Game.FIRE);
        Game.loading();
        // After the ending's pages comes picture screen 110, then one key and loading lead to the
        // main menu.
        assertEquals(110, g.screenId);
        Game.key(Game.FIRE);
        Game.loading();
        assertEquals(2, g.screenId);
    }

    @Test
    public void e_belowRank5TheEndingIsThePlainOne() throws Exception {
        GameCanvas g = continueFromMenu(dayDone(12, 11, c -> {
            c.stats[3] = 4;
            c.gridOffsets[1][3] = 200;
        }));
        // The same save at rank 4: this key path reaches the same script, with endingId 100 and
        // level 0.
        Game.keys(Game.FIRE, Game.LEFT, Game.FIRE, Game.FIRE);
        assertEquals("ending_51", g.currentScript);
        assertEquals(100, Game.intField("endingId"));
        assertEquals("the plain part", 0, g.level);
        // Pages on, for at most 30 keys, until the scene leaves the map screen.
        for (int i = 0; i < 30 && g.screenId == 12; i++)
            Game.key(Game.FIRE);
        assertEquals(25, g.level);
        Game.loading();
        assertEquals(110, g.screenId);
    }
}
