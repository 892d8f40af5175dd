import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Practice (the sub list's row 2, once the tutorials are done): a game from the picker, its result asks to play again. */
public class PracticeTest {

    /** Runs the round's clock down to its result screen. */
    private static void round(GameCanvas g) throws InterruptedException {
        Game.waitFor("the round", () -> g.screenId == 15 && g.activityCode == 34);
        g.score = 599;
        Game.waitFor("the result", () -> g.activityCode == 35);
    }

    @Test
    public void yesPlaysAgainNoReturnsToThePickerAndNothingIsPaidOrSaved() throws Exception {
        GameCanvas g = Game.menu();
        GameCanvas.settings[3] = 1; // as after the five tutorials (JobTutorialTest)
        int money = g.stats[1];
        Game.key(Game.FIRE);
        while (g.subCursor != 2)
            Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("the picker", 39, g.popupId);
        Game.key(Game.FIRE);
        Game.loading();
        assertEquals(3, g.playMode);
        round(g);
        Game.key(Game.FIRE);
        Game.loading();
        round(g);
        assertEquals("played again", 3, g.playMode);
        Game.keys(Game.RIGHT, Game.FIRE);
        Game.loading();
        assertEquals("the picker again", 2, g.screenId);
        assertEquals(39, g.popupId);
        assertEquals(money, g.stats[1]);
        assertFalse("no game saved", new RecordStorage().open("coffee_1.dat", false));
    }
}
