import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Three planned days, 打扫, 结账 and 外卖, with their tutorials done: each day is played with its keys to the pay
 * slip; at each pay slip the grade bands of that game are settled again from set round values.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkTest {

    static GameCanvas g;
    static int money, stamina, skill;

    /** The next planned day starts its job at once, with no customer question first. */
    private static void jobComesNext() {
        Game.setField("skipQuestion", (byte) 1);
        money = g.stats[1];
        stamina = g.stats[0];
        skill = g.stats[2];
    }

    /** Waits (with the clock fast) for the real end of the round and its settlement; checks what was applied, once, and saved. */
    private static void paySlip(int place, int good, int cost, int total) throws Exception {
        Game.fastForward("the pay slip", () -> g.activityCode == 35 && g.busyFlag == 0);
        int[] pay = (int[]) Game.field("bonusTable");
        Thread.sleep(400);
        assertEquals("总额", total, pay[2]);
        assertEquals("paid once", money + total, g.stats[1]);
        assertEquals(stamina + cost, g.stats[0]);
        assertEquals(good + 3, g.gridOffsets[place][3]);
        assertEquals(Math.max(0, skill + pay[4]), g.stats[2]);
        assertEquals("saved", g.stats[1], new SaveStore(g).loadInts("coffee_2.dat", 61)[1]);
    }

    private static int[] kept;

    /** Keeps the stats and 好评 the real settlement left; every band starts from them. */
    private static void keep() {
        kept = java.util.Arrays.copyOf(g.stats, 15);
        for (int p = 0; p < 3; p++)
            kept[12 + p] = g.gridOffsets[p][3];
    }

    private static void putBack() {
        System.arraycopy(kept, 0, g.stats, 0, 12);
        for (int p = 0; p < 3; p++)
            g.gridOffsets[p][3] = kept[12 + p];
    }

    /** Settles the shown round again from the values round sets; checks 奖金/罚款, the 熟练 gain and the grade. */
    private static void assertBand(String name, Runnable round, int... pay) throws Exception {
        putBack();
        round.run();
        int before = g.stats[1];
        Game.setField("resultPending", true);
        Game.waitFor("the settlement", () -> !(Boolean) Game.field("resultPending"));
        int[] slip = (int[]) Game.field("bonusTable");
        assertArrayEquals(name, pay, new int[] {slip[1], slip[4], slip[5]});
        assertEquals(slip[0] + slip[1], slip[2]);
        assertEquals(before + slip[2], g.stats[1]);
    }

    @Test
    public void a_cleaningAtMochaSky_tablesLivesMenuAndTimeOut() throws Exception {
        g = Game.continueFrom(c -> {
            c.itemIndexes[0] = 0; c.itemIndexes[1] = 1; c.itemIndexes[2] = 2;
            c.levelBytes[0] = c.levelBytes[11] = c.levelBytes[22] = 1;
        });
        jobComesNext();
        Game.key(35);
        Game.loading();
        assertEquals(15, g.screenId);
        Game.waitFor("the intro, then play", () -> g.activityCode == 34);
        MiniGame m = (MiniGame) Game.field("cleaningGame");
        assertEquals(10, m.tablesLeft);
        // Table 1: # picks the cleaning item, 1 wipes one piece of it into that item's bin.
        for (int k = 0, n = 0; k < 3 && n < 60; n++) {
            if (m.slots[0][4 + k] <= 0)
                k++;
            else
                Game.key(m.selected == k || m.selected == -1 ? 49 : 35);
        }
        Game.waitFor("table 1 cleaned", () -> m.tablesLeft == 9);
        assertTrue(m.barLevels[0] > 0);
        Game.key(55);
        assertEquals("7 empties bin 1", 0, m.barLevels[0]);
        Game.key(Game.RSK);
        assertEquals("the in-game menu", 4, g.state);
        short clock = g.score;
        Thread.sleep(300);
        assertEquals("the round waits", clock, g.score);
        Game.key(Game.RSK);
        assertEquals(0, g.state);
        // Time runs out with 9 of 10 tables left: 90 % of 60000.
        paySlip(0, 0, -20, 54000);
    }

    @Test
    public void b_cleaningPaySlipBands() throws Exception {
        MiniGame m = (MiniGame) Game.field("cleaningGame");
        keep();
        assertBand("all clean, clock 40", () -> { m.tablesLeft = 0; g.score = 40; g.stats[2] = 196; g.stats[3] = 0; }, 18000, 5, 0);
        assertEquals("熟练 201: the rank", 1, g.stats[3]);
        assertBand("all clean, clock 20", () -> g.score = 20, 12000, 3, 1);
        assertBand("all clean, clock 10", () -> g.score = 10, 0, 1, 1);
        assertBand("5 of 10 left", () -> { m.tablesLeft = 5; g.score = 600; }, -12000, 0, 2);
        assertBand("3 of 10 left", () -> m.tablesLeft = 3, -18000, -1, 3);
        putBack();
    }

    @Test
    public void c_checkoutAtOldStreet_rightAndWrongOrder() throws Exception {
        int good = g.gridOffsets[1][3];
        jobComesNext();
        Game.key(Game.FIRE);
        Game.loading();
        assertEquals("the next planned day", 16, g.screenId);
        Game.waitFor("play", () -> g.activityCode == 34);
        MiniGameView v = (MiniGameView) Game.field("checkoutGame");
        // A right order: 4, 5 and 6 build the first part, 8 the second, then 7 (no count) or 9 (count + 1), # at 8.
        int lane = guest(v);
        short[] s = v.slots[lane];
        int right = s[8] == 7 ? 10 : 8;
        Game.key(49 + lane);
        if (s[4] == 1)
            Game.key(52);
        for (int i = 0; i < s[5]; i++)
            Game.key(53);
        if (s[6] == 1)
            Game.key(54);
        for (int i = 0; i < s[7]; i++)
            Game.key(56);
        Game.key(s[8] == -1 ? 55 : 57);
        if (s[8] == 7)
            Game.key(35);
        Game.key(48);
        assertEquals(right, v.scores[0]);
        Game.waitFor("the guest served", () -> v.roundIndex == 1 && v.phase[1] == 0);
        // 0 with nothing built fails the next guest: -5 for the order (+5 if it was empty), -2 for the count.
        s = v.slots[lane = guest(v)];
        int wrong = s[4] + s[5] + s[6] + s[7] == 0 ? 3 : -7;
        Game.keys(49 + lane, 48);
        assertEquals(wrong, v.scores[1]);
        Game.waitFor("the guest gone", () -> v.roundIndex == 2);
        // A guest waits by the stageTimes row of its own type, whatever lane it is in.
        int[] at = {-1};
        Game.waitFor("a fresh guest", () -> {
            for (int r = 0; r < 3; r++)
                if (v.slots[r][0] != -1 && v.slots[r][2] < 50)
                    at[0] = r;
            return at[0] != -1;
        });
        short[] f = v.slots[at[0]];
        f[0] = (short) (at[0] == 0 ? 1 : 0); // a type whose row is not its lane's
        int second = v.stageTimes[f[0]][0] * 10;
        Game.waitFor("its second stage", () -> f[3] == 1);
        assertTrue("waited " + f[2] + " ticks, its type's row says " + second, f[2] > second && f[2] <= second + 3);
        int timedOut = v.roundIndex;
        Game.waitFor("a guest timed out", () -> v.roundIndex > timedOut);
        assertTrue("the next timed-out guest shows for its 4 frames again", v.flags[13] < 4);
        // The guests left waiting go at -20 each, so the average is below 0: 70 % of 62000.
        paySlip(1, good, -10, 44000);
        assertTrue(v.roundIndex > 2);
    }

    /** The freshest guest's lane. */
    private static int guest(MiniGameView v) throws InterruptedException {
        Game.waitFor("a guest", () -> v.slots[0][0] + v.slots[1][0] + v.slots[2][0] > -3);
        int lane = -1;
        for (int r = 0; r < 3; r++)
            if (v.slots[r][0] != -1 && (lane == -1 || v.slots[r][2] < v.slots[lane][2]))
                lane = r;
        return lane;
    }

    @Test
    public void d_checkoutPaySlipBands() throws Exception {
        MiniGameView v = (MiniGameView) Game.field("checkoutGame");
        keep();
        assertBand("average 8", () -> { v.roundIndex = 1; v.scores[0] = 8; }, 18000, 5, 0);
        assertBand("average 6", () -> v.scores[0] = 6, 12000, 3, 1);
        assertBand("(8 + 8 - 1) / 3 = 5", () -> { v.roundIndex = 3; v.scores[1] = 8; v.scores[2] = -1; v.scores[0] = 8; }, 0, 1, 1);
        assertBand("average 2", () -> { v.roundIndex = 1; v.scores[0] = 2; }, -6000, 0, 2);
        assertBand("average 0", () -> v.scores[0] = 0, -12000, 0, 2);
        assertBand("average -1", () -> v.scores[0] = -1, -18000, -1, 3);
        putBack();
    }

    @Test
    public void e_deliveryAtRichLife_lineAndUndoneShift() throws Exception {
        int good = g.gridOffsets[2][3];
        jobComesNext();
        Game.key(Game.FIRE);
        Game.loading();
        assertEquals(17, g.screenId);
        Game.waitFor("play", () -> g.activityCode == 34);
        MatchBoard b = (MatchBoard) Game.field("deliveryGame");
        assertArrayEquals(new byte[] {3, 3, 2, 4, 1, 3}, b.board[b.moveRow]);
        // 5 switches to shifting; → rotates the row right into a line of three 3s.
        Game.keys(53, Game.RIGHT);
        Game.waitFor("the line counted", () -> b.hits >= 1);
        Game.waitFor("the board refilled", () -> stable(b));
        int hits = b.hits;
        // A shift that makes no line is put back: the cursor moves down to a row where one does not (5 toggles moving/shifting).
        int by = 0;
        for (int n = 0; by == 0 && n < 6; n++) {
            by = !lineAfterShift(b.board, b.moveRow, 1) ? 1 : !lineAfterShift(b.board, b.moveRow, -1) ? -1 : 0;
            if (by == 0)
                Game.key(Game.DOWN);
        }
        byte[] row = b.board[b.moveRow].clone();
        Game.keys(53, by > 0 ? Game.RIGHT : Game.LEFT);
        Game.waitFor("the shift put back", () -> b.moveType == -1);
        assertArrayEquals(row, b.board[b.moveRow]);
        assertEquals(hits, b.hits);
        // Time runs out with at most 10 lines: 70 % of 70000.
        paySlip(2, good, -15, 49000);
    }

    private static boolean stable(MatchBoard b) {
        for (byte[] row : b.board)
            for (byte cell : row)
                if (cell < 0 || cell >= 20)
                    return false;
        return b.moveType == -1;
    }

    private static boolean lineAfterShift(byte[][] board, int row, int by) {
        byte[][] c = new byte[6][];
        for (int r = 0; r < 6; r++)
            c[r] = board[r].clone();
        for (int x = 0; x < 6; x++)
            c[row][(x + by + 6) % 6] = board[row][x];
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 4; j++)
                if (c[i][j] == c[i][j + 1] && c[i][j] == c[i][j + 2] || c[j][i] == c[j + 1][i] && c[j][i] == c[j + 2][i])
                    return true;
        return false;
    }

    @Test
    public void f_deliveryPaySlipBands_thenTheBlockEndsOnTheMap() throws Exception {
        MatchBoard b = (MatchBoard) Game.field("deliveryGame");
        keep();
        assertBand("served all, clock 100", () -> g.score = 100, 21000, 5, 0);
        assertBand("served all, clock 250", () -> g.score = 250, 14000, 3, 1);
        assertBand("served all, clock 400", () -> g.score = 400, 0, 1, 1);
        assertBand("time out, 25 lines", () -> { g.score = 600; b.hits = 25; }, -7000, 0, 2);
        assertBand("time out, 11 lines", () -> b.hits = 11, -14000, 0, 2);
        assertBand("time out, 10 lines", () -> b.hits = 10, -21000, -1, 3);
        putBack();
        Game.key(Game.FIRE);
        Game.loading();
        Game.waitFor("the city map", () -> g.screenId == 12);
        assertArrayEquals(new byte[] {-1, -1, -1}, g.itemIndexes);
        assertArrayEquals(new byte[][] {{1, 4}, {1, 5}, {1, 6}}, g.currentDate);
    }
}
