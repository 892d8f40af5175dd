/*
 * These tests run in name order and share the canvas in Game.canvas, so each one starts where the
 * one before it stopped. a_ opens the main menu and tries to continue with no save. b_ starts a
 * new game, checks its opening values and the coffee_0.dat record, then loads into the story. c_
 * plays the opening tutorial's quiz prompt and the rest of the tutorial, capturing stderr, and
 * checks that the three game saves exist.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game from the start: continue without a save, a new game, and its opening tutorial to the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    @Test
    public void a_continueWithoutASaveSaysNoRecordAndConfirmReturnsToTheSubList() throws Exception {
        GameCanvas g = Game.menu();
        Game.key(Game.FIRE);
        // Because the sub list opens on row 1, the UP below is what reaches row 0.
        assertEquals("with no save the sub list opens on row 1", 1, g.subCursor);
        Game.keys(Game.UP, Game.FIRE);
        assertEquals("没有记录.", 36, g.popupId);
        // Confirming the notice (36) leads back to popup 4 with the cursor reset to row 0.
        Game.key(Game.FIRE);
        assertEquals(4, g.popupId);
        assertEquals(0, g.subCursor);
    }

    @Test
    public void b_newGameStartsTheValuesWritesCoffee0AndOpensTheStory() throws Exception {
        // Picks up on row 0 of the sub list where a_ left it, so one DOWN reaches the new game
        // row.
        GameCanvas g = Game.canvas;
        Game.keys(Game.DOWN, Game.FIRE);
        assertEquals("the replace prompt", 50, g.popupId);
        // RIGHT sets the toggle to 1 and LEFT returns it to 0, so the prompt is confirmed with
        // toggle 0.
        Game.key(Game.RIGHT);
        assertEquals(1, g.toggle);
        Game.keys(Game.LEFT, Game.FIRE);
        assertEquals(100, g.stats[0]);
        assertEquals(100, g.maxStamina);
        assertEquals(300000, g.stats[1]);
        assertArrayEquals(new byte[][] {{1, 1}, {1, 2}, {1, 3}}, g.currentDate);
        RecordStorage rs = new RecordStorage();
        assertTrue(rs.open("coffee_0.dat", false));
        assertEquals("sound off, then the flag of no progress save", "5|3|4|0|0|", new String(rs.data, "UTF-8"));
        Game.loading();
        assertEquals("the opening story", 10, g.screenId);
        assertEquals(0, g.level);
    }

    @Test
    public void c_aWrongKeyPlaysTheErrorSoundConfirmReArmsAndTheLastLineSavesAndOpensTheMap() throws Exception {
        GameCanvas g = Game.canvas;
        // This loops until drawMode becomes 1, the armed quiz prompt, and has no limit of its own.
        while (g.drawMode != 1)
            Game.key(Game.FIRE);
        assertEquals("the quiz prompt", 32, g.level);
        GameCanvas.settings[0] = 2; // sound on, so the error sound plays
        // 35 is the character code of '#', which is not the key the prompt expects.
        Game.key(35);
        // The stored value 5 is put back at once so that later tests see sound off again.
        GameCanvas.settings[0] = 5;
        assertEquals(80, g.drawMode);
        assertEquals(224, g.currentSound);
        Game.key(Game.FIRE);
        assertEquals("the prompt is armed again", 1, g.drawMode);
        assertEquals(32, g.level);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The stream flushes on each write, so exceptions printed while a screen paints are
        // already in err when it is read; finally restores stderr even if the tutorial throws.
        System.setErr(new PrintStream(err, true));
        try {
            Game.tutorial();
        } finally {
            System.setErr(stderr);
        }
        assertFalse("every screen of the tutorial paints: " + err.toString().split("\n")[0], err.toString().contains("Exception"));
        assertEquals(1, GameCanvas.settings[4]);
        // The tutorial's last line writes the three game records, coffee_1.dat to coffee_3.dat.
        for (int i = 1; i <= 3; i++)
            assertTrue(ResourceChecker.fileExists("coffee_" + i + ".dat"));
    }
}
