/*
 * Drives the main menu on one canvas booted once in the class setup, in whatever order JUnit
 * picks, so each test walks back to row 0. Each test opens its row with keys or taps, then reads
 * cursorIndex, pageCount, dialogLines, toggle or the static settings. volumeFiveStartsNoSound
 * calls the sound object itself and puts settings[0] back in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings, help, info pages and touch keys on the main menu; each test starts and ends on row 0. */
public class MenuJobsTest {

    private static GameCanvas game;

    @BeforeClass
    public static void boot() throws Exception {
        game = Game.menu();
    }

    private static String line(int i) {
        // Line i of the open page, read from the private dialogLines.
        return ((String[]) Game.field("dialogLines"))[i];
    }

    @Test
    public void settingsStepTheValuesWithWrapAndLeaveToTheMenu() throws Exception {
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitFor("settings", () -> game.screenId == 5);
        Game.key(Game.RIGHT);
        assertEquals("volume 5 wraps up to 0", 0, GameCanvas.settings[0]);
        Game.key(Game.LEFT);
        assertEquals("and back down to 5", 5, GameCanvas.settings[0]);
        Game.keys(Game.DOWN, Game.RIGHT, Game.RIGHT);
        assertEquals("row 1 steps 3, 4, then wraps to 0", 0, GameCanvas.settings[1]);
        Game.keys(Game.LEFT, Game.UP, Game.RSK);
        assertEquals(4, GameCanvas.settings[1]);
        Game.waitFor("the menu", () -> game.screenId == 2);
        // The cursor stays on row 1, so FIRE reopens settings.
        assertEquals("back on row 1", 1, Game.intField("cursorIndex"));
        Game.key(Game.FIRE);
        Game.waitFor("settings", () -> game.screenId == 5);
        Game.key(Game.FIRE);
        Game.waitFor("fire leaves too", () -> game.screenId == 2);
        Game.key(Game.UP);
    }

    @Test
    public void volumeFiveStartsNoSound() {
        byte volume = GameCanvas.settings[0];
        try {
            GameCanvas.settings[0] = 0;
            game.sound.play(300, true);
            assertTrue(game.sound.looping);
            GameCanvas.settings[0] = 5;
            game.sound.play(301, true);
            assertFalse("5 stops the sound", game.sound.looping);
            assertEquals("and starts none", 300, game.currentSound);
        } finally {
            // Restores the volume the shared canvas had, even if an assertion fails.
            GameCanvas.settings[0] = volume;
        }
    }

    @Test
    public void helpTopicsPageWithinTheirCountsAndClose() throws Exception {
        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitFor("help", () -> game.screenId == 6);
        Game.key(Game.FIRE);
        assertEquals("topic 0 open", 36, game.activityCode);
        assertEquals("its count is the first line of help_0_0", 2, Game.intField("pageCount"));
        // Presses past either end leave toggle where it is.
        Game.keys(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals("stops on the last page", 2, game.toggle);
        Game.keys(Game.LEFT, Game.LEFT, Game.LEFT);
        assertEquals("and on the first", 0, game.toggle);
        // FIRE closes topic 0; DOWN and FIRE open topic 1.
        Game.keys(Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals("help_1_0 #1", line(1));
        // Fourteen RIGHT presses end on toggle 13, the last page counted from 0.
        for (int i = 0; i < 14; i++)
            Game.key(Game.RIGHT);
        assertEquals("topic 1 has 14 pages", 13, game.toggle);
        assertEquals("the last from help_1_6", "help_1_6 #0", line(0));
        // The first RSK closes the topic, and the second leaves help for the menu.
        Game.key(Game.RSK);
        assertEquals("closed", 0, game.activityCode);
        Game.key(Game.RSK);
        Game.waitFor("the menu", () -> game.screenId == 2);
        Game.keys(Game.UP, Game.UP);
    }

    @Test
    public void infoPagesOpenOverTheMenuPageAndClose() throws Exception {
        // Row 3 opens its pages over the menu, and screenId stays 2.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(36, game.activityCode);
        assertEquals("help_3_0 #1", line(1));
        Game.keys(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals("three pages", 2, game.toggle);
        assertEquals("help_3_2 #0", line(0));
        Game.key(Game.LEFT);
        assertEquals("help_3_1 #0", line(0));
        Game.key(Game.RSK);
        assertEquals("closed", 0, game.activityCode);
        assertEquals(2, game.screenId);
        // Three more DOWN presses bring the cursor from row 3 round to row 0.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN);
    }

    @Test
    public void tapsOnTheKeyStripBelowThePictureAreKeys() throws Exception {
        // Taps at y 330 to 385 lie below the 320-pixel-high picture, and each moves cursorIndex as
        // the key it covers would; the tap at (120, 150), on the picture, changes nothing.
        Game.tap(60, 385);
        assertEquals("down arrow", 1, Game.intField("cursorIndex"));
        Game.tap(180, 370);
        assertEquals("digit 8", 2, Game.intField("cursorIndex"));
        Game.tap(180, 330);
        assertEquals("digit 2", 1, Game.intField("cursorIndex"));
        Game.tap(60, 330);
        Game.tap(120, 150);
        assertEquals("up arrow; the picture is no key", 0, Game.intField("cursorIndex"));
        Game.tap(60, 360);
        // (60, 360) acts as FIRE and opens the sub list; (100, 330) acts as RSK and closes it.
        assertEquals("fire opens the sub list", 4, game.popupId);
        Game.tap(100, 330);
        assertEquals("right soft key closes it", 0, game.popupId);
    }
}
