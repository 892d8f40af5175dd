/*
 * Plays tutorial 0 from a new game. Test a reaches screen 11 and checks that a wrong digit shows
 * the error panel, that RSK skips nothing before level 55, and that FIRE re-arms the step. Test b
 * goes on from there: it answers each waiting step through keyFor, runs the round, marks the other
 * tutorials done and skips with RSK. Meanwhile stderr is captured to catch exceptions printed on
 * the way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first shift at 摩卡天空 runs tutorial 0 (screen 11): its steps, a wrong key, the real game part-way, the skip and the practice unlock. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobTutorialTest {

    /** The key each waiting step of tutorial 0 wants ('1' pours until the slot is empty, the digit steps wait out the pour). */
    private static int keyFor(int level) {
        // MIDP key codes: 35 is '#', 42 is '*', and 49 to 57 are the digits 1 to 9; any level not
        // listed gets '1'.
        switch (level) {
            case 20: case 29: case 38: return 35;
            case 23: return 55;
            case 34: return 56;
            case 40: return 57;
            case 47: case 52: return 42;
            default: return 49;
        }
    }

    @Test
    public void a_aWrongKeyShowsTheErrorTextUntilConfirmAndTheSkipWaitsForLevel55() throws Exception {
        GameCanvas g = Game.newGame();
        Game.keys(Game.LEFT, Game.UP, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, 35);
        Game.loading();
        assertEquals("the job tutorial", 11, g.screenId);
        assertEquals("tutorial 0", 0, g.battleSubState);
        // FIRE pages on until a step waits for its key (drawMode 1).
        while (g.drawMode != 1)
            Game.key(Game.FIRE);
        assertEquals("pick slot 1", 18, g.level);
        assertEquals("its board is drawn", 2, Game.intField("bgIndex"));
        // Key 50 is '2', a wrong key at this step, so drawMode turns to 100.
        Game.key(50);
        assertEquals(100, g.drawMode);
        // errorIndex picks the shown line of errorMessages.
        assertEquals("the panel's error text", "Tutorial_0_error #0", ((String[]) Game.field("errorMessages"))[Game.intField("errorIndex")]);
        Game.key(Game.RSK);
        assertEquals("no skip before level 55", 11, g.screenId);
        Game.key(Game.FIRE);
        assertEquals("the step is armed again", 1, g.drawMode);
        assertEquals(18, g.level);
    }

    @Test
    public void b_theStepsRunTheRealGameAndTheRightSoftKeyThenMarksTheTutorialDone() throws Exception {
        GameCanvas g = Game.canvas;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Exceptions printed while painting land in err; the finally restores stderr even when an
        // assertion fails.
        System.setErr(new PrintStream(err, true));
        try {
            while (g.screenId == 11) {
                // A waiting step gets its key, and an error panel that follows (drawMode 100) is
                // closed with FIRE.
                Game.key(g.drawMode == 1 ? keyFor(g.level) : Game.FIRE);
                if (g.drawMode == 100)
                    Game.key(Game.FIRE);
            }
            Game.loading();
            assertEquals("startScene(0) runs 打扫", 15, g.screenId);
            assertEquals(55, g.level);
            Game.waitFor("the round", () -> g.activityCode == 34);
            g.score = 599; // the round's 600-frame clock, run down
            Game.waitFor("the result", () -> g.activityCode == 35 && g.busyFlag == 0);
            // FIRE on the result, then loading, lead back into the tutorial.
            Game.key(Game.FIRE);
            Game.loading();
            assertEquals("back in the tutorial", 11, g.screenId);
            assertEquals(55, g.level);
            assertEquals(0, g.levelBytes[0]);
            g.levelBytes[11] = g.levelBytes[22] = g.levelBytes[33] = g.levelBytes[55] = 1; // the other four tutorials
            Game.key(Game.RSK);
        } finally {
            System.setErr(stderr);
        }
        // Only the first stderr line goes into the message.
        assertFalse("every screen of the tutorial paints: " + err.toString().split("\n")[0], err.toString().contains("Exception"));
        assertEquals("finishTutorial(0) marks the tutorial done", 1, g.levelBytes[0]);
        assertEquals(-1, g.battleSubState);
        assertEquals("the next day", 1, g.dayIndex);
        assertEquals("all five done unlock practice", 1, GameCanvas.settings[3]);
    }
}
