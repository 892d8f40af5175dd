/*
 * The class setup marks practice unlocked in the static settings, then a fixed key run from the
 * main menu waits on practice's loading screen (screenId 100, menuIndex 100). The tests go on from
 * there on the shared game: pause and resume, tip paging, the mini-game's options written to
 * coffee_0.dat, and help paging.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With sound on, practice's loading screen: pause and resume, tips, then the game's own options
 * menu and help. The tests run in name order, each going on from where the last one stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameTest {

    private static GameCanvas game;

    @BeforeClass
    public static void toPracticeLoading() throws Exception {
        game = Game.menu();
        // As after the tutorials: practice, the sub list's row 2, is unlocked.
        GameCanvas.settings[3] = 1;
        Game.keys(Game.DOWN, Game.FIRE, Game.RIGHT, Game.RSK, Game.UP, Game.FIRE, Game.DOWN, Game.FIRE, Game.FIRE);
        Game.waitFor("the tips", () -> game.screenId == 100 && Game.intField("menuIndex") == 100);
    }

    private static String tip() {
        // Returns the first of helpLines as the shown tip's text.
        return ((String[]) Game.field("helpLines"))[0];
    }

    @Test
    public void a_pauseKeepsTheScreenAndSoundUntilTheRightSoftKey() throws Exception {
        assertTrue("loading music", game.sound.looping);
        assertEquals(300, game.currentSound);
        Game.pause();
        assertEquals("paused", 999, game.screenId);
        assertFalse("sound stopped", game.sound.looping);
        // A pause while already paused must not store 999 as the screen to return to.
        Game.pause();
        Game.keys(Game.FIRE, Game.LSK, Game.LEFT);
        assertEquals("only the right soft key resumes", 999, game.screenId);
        Game.key(Game.RSK);
        assertEquals("a second pause kept the stored screen", 100, game.screenId);
        assertTrue("its sound again", game.sound.looping);
        assertEquals(300, game.currentSound);
    }

    @Test
    public void b_loadingTipsCycleWithWrap() throws Exception {
        // LEFT from the shown tip gives helpData_102, and RIGHT from there wraps to helpData_1, so
        // 102 ends the cycle.
        Game.key(Game.LEFT);
        assertEquals("helpData_102 #0", tip());
        Game.key(Game.RIGHT);
        assertEquals("helpData_1 #0", tip());
        Game.key(Game.RIGHT);
        assertEquals("helpData_2 #0", tip());
    }

    @Test
    public void c_confirmStartsTheGameWhoseOptionsSaveCoffee0() throws Exception {
        Game.key(Game.FIRE);
        Game.waitFor("the mini-game", () -> game.screenId == 15 && game.activityCode == 34);
        // RSK opens the mini-game's menu; two DOWN presses and FIRE choose options (state 63).
        Game.keys(Game.RSK, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("options", 63, game.state);
        Game.keys(Game.RIGHT, Game.DOWN, Game.LEFT);
        assertArrayEquals(new byte[] {1, 2, 4, 1, 0}, GameCanvas.settings);
        Game.key(Game.RSK);
        // RSK leaves options for state 4, and the record read here must then hold the settings.
        assertEquals(4, game.state);
        RecordStorage saved = new RecordStorage();
        assertTrue(saved.open("coffee_0.dat", false));
        // The record is UTF-8 text of recordLength bytes, with each value followed by '|'.
        assertEquals("1|2|4|1|1|", new String(saved.data, 0, saved.recordLength, "UTF-8"));
    }

    @Test
    public void d_helpTopic1TurnsItsPagesAfterTipsWerePaged() throws Exception {
        Game.keys(Game.UP, Game.FIRE, Game.DOWN, Game.FIRE, Game.RIGHT); // help, topic 1, next page
        // toggle counts pages from 0, so 1 is the second page.
        Game.waitFor("help topic 1, page 2", () -> game.state == 61 && game.toggle == 1);
    }
}
