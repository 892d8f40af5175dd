/*
 * Drives one new game by key presses. Both tests share the static canvas, and NAME_ASCENDING runs
 * b on from where a leaves off, back at the home hub with the shop closed. Test a gives money,
 * trains rows and checks each price, the row caps, the stamina maximum and the refusal when money
 * is short. Test b goes through the in-game menu's resume, help pages and options, and then the
 * confirmation back to the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game from the start: special training at home, then the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingMenuTest {

    private static GameCanvas g;

    /**
     * Returns the trained level of each of the six rows, read from column 0 of grid.
     */
    private static int[] levels() {
        int[] l = new int[6];
        for (int row = 0; row < 6; row++)
            l[row] = g.grid[row][0];
        return l;
    }

    @Test
    public void a_trainingChargesEachLevelsPriceUpToTheRowsCapAndStaminaRaisesTheMaximum() throws Exception {
        g = Game.newGame();
        Game.key(Game.FIRE);
        Game.waitFor("the home hub", () -> g.screenId == 13);
        g.stats[1] = 2000000;
        Game.keys(Game.RIGHT, Game.RIGHT, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
        Game.waitFor("打扫 trained three times", () -> g.grid[0][0] == 3);
        // Three levels of row 0 cost 100000, 300000 and 600000, which leaves 1000000.
        assertEquals(2000000 - 100000 - 300000 - 600000, g.stats[1]);
        Game.key(Game.FIRE);
        assertEquals("no popup at the cap", 0, g.popupId);
        Game.keys(Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE); // 结账 once, then its cap of 1
        Game.waitFor("结账 trained", () -> g.grid[1][0] == 1);
        assertEquals(0, g.popupId);
        Game.keys(Game.UP, Game.UP, Game.FIRE, Game.FIRE); // 体力
        Game.waitFor("体力 trained, the stamina maximum 110", () -> g.grid[5][0] == 1 && g.maxStamina == 110);
        // 结账 and 体力 together used up the remaining 1000000, so the 100000 for 制作 below cannot be
        // paid.
        assertEquals(0, g.stats[1]);
        Game.keys(Game.UP, Game.FIRE); // 制作 costs 100000
        assertEquals("no popup when short", 0, g.popupId);
        assertArrayEquals(new int[] {3, 1, 0, 0, 0, 1}, levels());
        Game.key(Game.RSK);
        assertEquals("one back press after a popup closes the shop", -1, g.activityCode);
    }

    @Test
    public void b_theMenuResumesShowsHelpPagesAndOptionsAndReturnsToTheMainMenu() throws Exception {
        Game.keys(Game.RIGHT, Game.FIRE); // tab 选项
        Game.waitFor("the in-game menu", () -> g.state == 4);
        Game.key(Game.FIRE);
        Game.waitFor("resumed", () -> g.state == 0);
        Game.keys(Game.FIRE, Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE, Game.RIGHT); // help, topic 1, next page
        Game.waitFor("help topic 1, page 2", () -> g.state == 61 && g.toggle == 1);
        assertEquals("its last page", 13, Game.intField("pageCount"));
        int volume = GameCanvas.settings[1];
        Game.keys(Game.RSK, Game.RSK, Game.DOWN, Game.FIRE, Game.DOWN, Game.RIGHT); // options, row 2, one step
        // The setting cycles through five values, so one step from 4 wraps to 0; the expectation
        // is built from the value read beforehand.
        Game.waitFor("options, row 2 stepped", () -> g.state == 63 && GameCanvas.settings[1] == (volume + 1) % 5);
        Game.keys(Game.LEFT, Game.FIRE);
        Game.waitFor("back in the menu", () -> g.state == 4);
        // Key 52 (the 4 key) opens the confirmation, and RIGHT moves to the second answer.
        Game.keys(52, Game.RIGHT, Game.FIRE); // 是否要回到主菜单? no
        Game.waitFor("back in the menu", () -> g.state == 4 && g.toggle == 0);
        // Without RIGHT the first answer is confirmed, and the game loads back to the main menu.
        Game.keys(52, Game.FIRE);
        Game.loading();
        Game.waitFor("the main menu", () -> g.screenId == 2);
    }
}
