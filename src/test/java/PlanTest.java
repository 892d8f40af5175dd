/*
 * These tests run in name order on one new game held in the static g, and each continues from the
 * screen the previous one left. They move the cursor over the city map and the home hub tabs, fill
 * plan slots from a café list, the bookstore and rest, and check what each costs and what '*' (42)
 * refunds. Then '#' (35) starts a full plan of three days, and the tests follow those days through
 * rest and hospital screens and back to the map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game from the start: the city map, the home hub, the bookstore, rest, and the planned days. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlanTest {

    /**
     * Created by a_ through Game.newGame and shared by every later test.
     */
    private static GameCanvas g;

    /**
     * Reads the canvas field cursorIndex through the Game helper, which is where both the map and
     * the hub keep the selected place or tab.
     */
    private static int place() {
        return Game.intField("cursorIndex");
    }

    @Test
    public void a_digitsAndArrowsMoveOnTheMapAndHomeTabsLeadBack() throws Exception {
        g = Game.newGame();
        assertEquals("the cursor starts on 家", 6, place());
        // The codes are the characters '4', '8', '6' and '2', which step from 家 to 书店 through
        // navTable.
        Game.keys(52, 56, 54, 50); // 4, 8, 6, 2 through navTable: 家, 老街咖啡, 浓郁人生, 夏日语录, 书店
        Game.waitFor("书店", () -> place() == 4);
        Game.keys(Game.LEFT, Game.FIRE);
        Game.waitFor("the home hub", () -> g.screenId == 13 && place() == 0);
        // Three RIGHT presses reach tab 3. From tab 3, RIGHT, LEFT, RIGHT ends on tab 0, so the
        // tab row wraps: 3 to 0, back to 3, and to 0 again.
        Game.keys(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        Game.waitFor("tab 选项", () -> place() == 3);
        Game.keys(Game.RIGHT, Game.LEFT, Game.RIGHT);
        Game.waitFor("tab 去城里", () -> place() == 0);
        Game.key(Game.FIRE);
        Game.waitFor("the map, on 家", () -> g.screenId == 12 && place() == 6);
    }

    @Test
    public void b_aCafeListOffersTheTiersThatSkillOpensAndFillsTheNextSlot() throws Exception {
        // With no slot filled, '#' refuses the day and shows notice 51 on the map.
        Game.keys(Game.LEFT, Game.UP, 35);
        Game.waitFor("日程未排满. on the map", () -> g.activityCode == 51);
        Game.key(Game.FIRE);
        // 熟练 is raised before the list opens because the tiers offered depend on it.
        g.stats[2] = 40; // 熟练 opens tier 中 of 摩卡天空
        Game.keys(Game.FIRE, Game.DOWN, Game.DOWN);
        Game.waitFor("the tier list wrapped over 低 and 中", () -> g.activityCode == 39 && Game.intField("animStep") == 0);
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitFor("slot 0 holds 打扫 中", () -> g.itemIndexes[0] == 0 && g.dayTiers[3] == 1);
        Game.key(Game.RSK);
        Game.waitFor("the list closed", () -> g.activityCode == -1);
    }

    @Test
    public void c_theBookstoreChargesRefusesWhenShortAndStarRefundsTheLastSlot() throws Exception {
        // The balance goes from 300000 to 285000, so 记忆 中 costs 15000 and fills slot 1.
        Game.keys(Game.DOWN, Game.LEFT, Game.FIRE, Game.DOWN, Game.FIRE, Game.FIRE); // 书店, 记忆 中, yes
        Game.waitFor("slot 1 holds 记忆, for 15000", () -> g.itemIndexes[1] == 3 && g.stats[1] == 285000);
        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE, Game.RIGHT, Game.FIRE); // 试题, no
        Game.waitFor("the popup closed", () -> g.popupId == 0);
        // With 49999 the same 试题 purchase is refused, so slot 2 stays empty and the balance is
        // unchanged.
        g.stats[1] = 49999;
        Game.key(Game.FIRE);
        Game.waitFor("余额不足", () -> g.popupId == 51);
        Game.key(Game.FIRE);
        Game.waitFor("the notice closed", () -> g.popupId == 0);
        assertEquals(-1, g.itemIndexes[2]);
        assertEquals(49999, g.stats[1]);
        // The balance is set back to its value after the 记忆 purchase, so the refund can be
        // checked: 285000 + 15000 = 300000.
        g.stats[1] = 285000;
        // '*' empties the last filled slot, so slot 1 goes first and slot 0 on the second press.
        Game.key(42);
        Game.waitFor("slot 1 emptied", () -> g.itemIndexes[1] == -1);
        assertEquals("记忆 中 paid back", 300000, g.stats[1]);
        Game.key(42);
        Game.waitFor("slot 0 emptied", () -> g.itemIndexes[0] == -1);
        assertEquals("a café job cost nothing", 300000, g.stats[1]);
    }

    @Test
    public void d_restChargesRefusesWhenShortAndTheHomeHubChecksAndEmptiesThePlan() throws Exception {
        Game.keys(Game.RSK, Game.LEFT, Game.FIRE);
        Game.waitFor("the home hub", () -> g.screenId == 13);
        // 公园 costs 150000: 300000 − 150000 = 150000 left, which is less than 旅行's 300000, so the
        // next choice is refused.
        Game.keys(Game.RIGHT, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE); // 休息, 公园, yes
        Game.waitFor("slot 0 holds 公园, for 150000", () -> g.itemIndexes[0] == 10 && g.stats[1] == 150000);
        Game.keys(Game.DOWN, Game.FIRE); // 旅行 costs 300000
        Game.waitFor("余额不足,无法休息.", () -> g.popupId == 51);
        // FIRE closes the notice and RSK the list, and '#' with only slot 0 filled shows notice
        // 53, the home version of the unfilled plan notice.
        Game.keys(Game.FIRE, Game.RSK, 35);
        Game.waitFor("日程未排满. at home", () -> g.activityCode == 53);
        assertEquals(-1, g.itemIndexes[1]);
        Game.keys(Game.FIRE, 42);
        Game.waitFor("slot 0 emptied", () -> g.itemIndexes[0] == -1);
        assertEquals("公园 paid back", 300000, g.stats[1]);
    }

    @Test
    public void e_aFullPlanOfRestStartsTheDaysAndEachDayRestores() throws Exception {
        Game.keys(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE); // 睡觉 three times
        Game.waitFor("three nights of sleep", () -> g.itemIndexes[2] == 8);
        // Stamina is lowered so the rise on each rest day can be seen.
        g.stats[0] = 50;
        Game.key(35);
        for (int day = 1; day <= 3; day++) {
            Game.loading();
            Game.waitFor("the rest day", () -> g.screenId == 90);
            // Each rest day adds 20 up to 100: 70, then 90, then min(110, 100) = 100.
            int stamina = Math.min(50 + 20 * day, 100);
            Game.key(Game.FIRE);
            Game.waitFor("体力 + 20 up to the maximum", () -> g.stats[0] == stamina);
            Game.key(Game.FIRE);
        }
        Game.loading();
        Game.waitFor("the map", () -> g.screenId == 12);
        // Once the days are played, every slot is emptied and the date has moved from day 1 to day
        // 4.
        assertArrayEquals(new byte[] {-1, -1, -1}, g.itemIndexes);
        assertEquals("three days later", 4, g.currentDate[0][1]);
    }

    @Test
    public void f_theMapHashSavesThePlanAndLowStaminaSendsTheFirstDayToHospital() throws Exception {
        Game.keys(Game.LEFT, Game.UP, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE); // 打扫 低 three times
        Game.waitFor("three shifts", () -> g.itemIndexes[2] == 0);
        // Stamina 30 makes the first planned day a hospital day rather than a shift.
        g.stats[0] = 30;
        Game.key(35);
        Game.loading();
        Game.waitFor("the hospital day", () -> g.screenId == 90);
        // The first 104 bytes of the save are read; bytes 90 to 92 hold the three slots, item 0
        // each.
        byte[] saved = new SaveStore(g).loadBytes("coffee_1.dat", 104);
        assertArrayEquals("# saved the plan", new byte[] {0, 0, 0}, new byte[] {saved[90], saved[91], saved[92]});
        Game.key(Game.FIRE);
        // The hospital day adds 30: 30 + 30 = 60.
        Game.waitFor("体力 + 30", () -> g.stats[0] == 60);
        Game.key(Game.FIRE);
        Game.loading();
        Game.waitFor("the next day's scene", () -> g.screenId == 11);
    }
}
