/*
 * Each test continues from a save that has been changed through a setup lambda, sets the plan,
 * place goodwill and script state, and then drives the story with keys. plan() prepares a day on
 * the map, and question() picks a random seed so that the day opens on the customer question.
 * scenarioChoice() and atCheckpoint() put the game into scripted scenes at a yes/no prompt or a
 * checkpoint line. Tests run in name order because a job left running by one test is what resume()
 * waits on at the start of the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Customer questions and story scenarios, each from a save on the map with a planned day, then '#' and keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    /** Saves and continues from the state setup makes; a job the previous test left running is first let into play, where its menu opens. */
    private static GameCanvas resume(java.util.function.Consumer<GameCanvas> setup) throws Exception {
        // Waits until no job screen (15 to 22) is still loading, or until the job is in play (34),
        // so the save is not written in the middle of a load.
        if (Game.canvas != null)
            Game.waitFor("a job in play", () -> Game.canvas.screenId < 15 || Game.canvas.screenId > 22 || Game.canvas.activityCode == 34);
        return Game.continueFrom(setup);
    }

    /** Continues a save whose day plans item three times at place, with the place's 好评 at goodwill and its tutorial done. */
    private static GameCanvas plan(int item, int place, int goodwill) throws Exception {
        resume(g -> {
            g.itemIndexes[0] = g.itemIndexes[1] = g.itemIndexes[2] = (byte) item;
            java.util.Arrays.fill(g.levelBytes, (byte) 0);
            // Clearing levelBytes and then marking index place × 11 leaves only that place's
            // tutorial done; place 3, for example, gives index 33.
            g.levelBytes[place * 11] = 1;
            g.gridOffsets[place][3] = goodwill;
            g.level = g.sceneSuspended = g.inBattle = g.dayIndex = 0;
            // -1 means no event is pending at the end of the day.
            g.eventId = -1;
        });
        Game.waitFor("the city map", () -> Game.canvas.screenId == 12);
        return Game.canvas;
    }

    /** Starts the day (#) with the random draw set so that the first slot asks the customer question, and plays to its question line. */
    private static GameCanvas question(int item, int place) throws Exception {
        GameCanvas g = plan(item, place, 0);
        // Tries seeds 1, 2, … until random(0, 2) gives a nonzero value. The probe call may move
        // the seed on, so the seed that was found is set again before '#' lets the day's own draw
        // repeat the result.
        long seed = 0;
        do
            Game.setField("seed", ++seed);
        while (g.random(0, 2) == 0);
        Game.setField("seed", seed);
        Game.key(35);
        Game.loading();
        assertEquals(120, g.screenId);
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals("the question", 2, g.level);
        return g;
    }

    /**
     * The first entry of errorMessages holds the index of the right answer: 0 means the left
     * choice and any other value the right one.
     */
    private static int answer() throws Exception {
        return Integer.parseInt(((String[]) Game.field("errorMessages"))[0]);
    }

    @Test
    public void a_aRightAnswerShowsGoodwillPlus2RaisesThePlaceAndStartsTheJob() throws Exception {
        GameCanvas g = question(5, 3);
        Game.keys(answer() == 0 ? Game.LEFT : Game.RIGHT, Game.FIRE);
        assertEquals("好评 +2", 2, g.battleSubState);
        Game.keys(Game.FIRE, Game.FIRE, Game.FIRE);
        // The right answer raises 好评 at place 3 from 0 to 2 and leaves place 5 untouched, even
        // though the item is 5.
        assertEquals("item 5 is place 3 (梦幻时间)", 2, g.gridOffsets[3][3]);
        assertEquals(0, g.gridOffsets[5][3]);
        Game.loading();
        assertEquals("the 销售 job", 21, g.screenId);
    }

    @Test
    public void b_aWrongAnswerGivesNoGoodwillAndStillStartsTheJob() throws Exception {
        GameCanvas g = question(0, 0);
        // This presses the side opposite to the right answer.
        Game.keys(answer() == 0 ? Game.RIGHT : Game.LEFT, Game.FIRE);
        assertEquals(1, g.battleSubState);
        assertEquals("the boss's reply to a wrong answer", 4, g.level);
        Game.keys(Game.FIRE, Game.FIRE);
        Game.loading();
        assertEquals(15, g.screenId);
        assertEquals(0, g.gridOffsets[0][3]);
    }

    /** Place 0 at 好评 20 runs scenario_0_2 (scene 4), whose line 2 asks yes/no. */
    private static GameCanvas scenarioChoice() throws Exception {
        // With goodwill 20 at place 0, '#' opens the scenario scene (14) instead of the job.
        GameCanvas g = plan(0, 0, 20);
        Game.key(35);
        Game.loading();
        assertEquals(14, g.screenId);
        assertEquals("scenario_0_2", g.currentScript);
        assertArrayEquals("names from its /dat header", new String[] {"A", "B"}, (String[]) Game.field("charNames"));
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals("the yes/no prompt", 1, g.drawMode);
        return g;
    }

    @Test
    public void c_yesInAScenarioGivesGoodwillPlus5AndSetsTheEventThenTheJobStarts() throws Exception {
        GameCanvas g = scenarioChoice();
        Game.key(Game.FIRE);
        // Yes adds 5 to the 20 already there, giving 25, at once.
        assertEquals(25, g.gridOffsets[0][3]);
        assertEquals("event_1 follows at the end of the day", 1, g.eventId);
        Game.key(Game.FIRE);
        assertEquals("好评 + 5", 2, g.drawMode);
        Game.keys(Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals("the scene is done", 1, g.levelBytes[2]);
        Game.loading();
        assertEquals(15, g.screenId);
    }

    @Test
    public void d_noInTheSameScenarioGoesOnWithoutGoodwillOrEventAndTheRightSoftKeyEndsIt() throws Exception {
        GameCanvas g = scenarioChoice();
        Game.keys(Game.RIGHT, Game.FIRE);
        assertEquals(5, g.level);
        assertEquals(0, g.drawMode);
        assertEquals(20, g.gridOffsets[0][3]);
        assertEquals(-1, g.eventId);
        Game.key(Game.RSK);
        assertEquals("the right soft key past the prompt ends the scene", 1, g.levelBytes[2]);
        Game.loading();
        assertEquals(15, g.screenId);
    }

    @Test
    public void e_theRightSoftKeySkipsToTheCheckpointWhereTheStoryResumesAfterTheJob() throws Exception {
        // With goodwill 10 at place 1, the day opens scenario_1_1.
        GameCanvas g = plan(1, 1, 10);
        Game.key(35);
        Game.loading();
        assertEquals("scenario_1_1", g.currentScript);
        Game.keys(Game.FIRE, Game.RSK);
        assertEquals("the checkpoint line", 7, g.level);
        // sceneSuspended 1 marks the story as paused at the checkpoint, so the job runs now and
        // the scene resumes after it.
        assertEquals(1, g.sceneSuspended);
        Game.loading();
        assertEquals("the 结账 job", 16, g.screenId);
    }

    /** Continues a save in scene (script) at its checkpoint line 17, after the job, with each slot planning item and the place's 好评 at goodwill. */
    private static GameCanvas atCheckpoint(int item, int place, int goodwill, String script, int scene) throws Exception {
        // level 17 together with sceneSuspended, inBattle and resultCode set to 1 resumes straight
        // into the scene after its job rather than onto the map.
        return resume(c -> {
            c.itemIndexes[0] = c.itemIndexes[1] = c.itemIndexes[2] = (byte) item;
            java.util.Arrays.fill(c.levelBytes, (byte) 0);
            c.gridOffsets[place][3] = goodwill;
            c.currentScript = script;
            c.scriptId = (byte) scene;
            c.level = 17;
            c.sceneSuspended = c.inBattle = c.resultCode = 1;
            c.dayIndex = 0;
        });
    }

    @Test
    public void f_theRightSoftKeyAfterScenario40sYesCompletesIt() throws Exception {
        GameCanvas g = atCheckpoint(5, 3, 50, "scenario_3_5", 40);
        assertEquals(14, g.screenId);
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals("the yes/no prompt", 1, g.drawMode);
        Game.keys(Game.FIRE, Game.FIRE, Game.RSK);
        // Finishing the scene also moves the plan on to day index 1, whose slot is item 5, 销售.
        assertEquals("the scene is done", 1, g.levelBytes[38]);
        assertEquals(1, g.dayIndex);
        Game.loading();
        assertEquals("the next day's 销售 job", 21, g.screenId);
    }

    @Test
    public void g_theEventPictureLinesOfScenario60Paint() throws Exception {
        GameCanvas g = atCheckpoint(6, 5, 30, "scenario_5_3", 60);
        assertEquals(14, g.screenId);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Game.key(Game.FIRE);
            assertEquals(18, g.level);
            assertEquals("the event frame", 80, Game.intField("bgIndex"));
            Game.keys(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
            assertEquals("back to the map at line 25", 1, Game.intField("bgIndex"));
        } finally {
            System.setErr(stderr);
        }
        assertFalse("every line paints: " + err.toString().split("\n")[0], err.toString().contains("Exception"));
    }
}
