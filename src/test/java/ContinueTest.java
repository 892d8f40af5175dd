/*
 * Checks that Continue restores what a save holds. Test a plays the tutorial to the map, goes to
 * the main menu, zeroes the fields and expects the tutorial's saved values back. Test b writes a
 * distinct value into every saved field, saves to slot 2, clears them, loads and compares. fields
 * packs the saved fields into 104 bytes and 61 ints, or unpacks them, with one offset layout for
 * both directions.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {

    /**
     * Invokes a private one-int method of GameCanvas by name through reflection.
     */
    private static void call(GameCanvas g, String method, int arg) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(g, arg);
    }

    @Test
    public void a_continueRestoresTheMoneyStaminaDateAndPlanTheTutorialSaved() throws Exception {
        GameCanvas g = Game.newGame();
        Game.toMainMenu();
        // Start again: a program just started holds zeros in these fields.
        g.stats = new int[12];
        g.maxStamina = 0;
        g.currentDate = new byte[3][2];
        g.itemIndexes = new byte[3];
        // The first two presses of the Continue path stop at its prompt.
        Game.keys(Game.FIRE, Game.FIRE);
        assertEquals("读取记录. 继续吗?", 50, g.popupId);
        Game.continueGame();
        Game.waitFor("the city map", () -> g.screenId == 12);
        assertEquals(100, g.stats[0]);
        assertEquals(100, g.maxStamina);
        assertEquals(300000, g.stats[1]);
        assertArrayEquals(new byte[][] {{1, 1}, {1, 2}, {1, 3}}, g.currentDate);
        assertArrayEquals(new byte[] {-1, -1, -1}, g.itemIndexes);
    }

    @Test
    public void b_everyValueSavedIsReadBackIntoTheFieldItCameFrom() throws Exception {
        GameCanvas g = Game.canvas;
        byte[] bytes = new byte[104];
        int[] ints = new int[61];
        for (int i = 0; i < 104; i++)
            bytes[i] = (byte) (i + 1);
        bytes[99] = -100; // battleSubState -100 with resultCode 0 resumes on the map
        bytes[103] = 0;
        for (int i = 0; i < 61; i++)
            ints[i] = 1000 + i;
        fields(g, bytes, ints, "opening", true);
        call(g, "saveGameData", 2);
        // Zeros and an empty script, so every value checked after the load must come from the
        // save.
        fields(g, new byte[104], new int[61], "", true);
        call(g, "loadGameData", 2);
        byte[] readBytes = new byte[104];
        int[] readInts = new int[61];
        fields(g, readBytes, readInts, null, false);
        bytes[95] = readBytes[95]; // screenId, which the resumed scene replaces
        assertArrayEquals(bytes, readBytes);
        assertArrayEquals(ints, readInts);
        assertEquals("opening", g.currentScript);
    }

    /** Sets (or, with set false, gets) the saved fields in the order loadGameData reads them. */
    private static void fields(GameCanvas g, byte[] b, int[] v, String script, boolean set) {
        // Copying the row arrays into pairs copies references, so writes to pairs[p][j] land in
        // g.grid and g.currentDate.
        byte[][] pairs = new byte[9][];
        System.arraycopy(g.grid, 0, pairs, 0, 6);
        System.arraycopy(g.currentDate, 0, pairs, 6, 3);
        // Row p sits at offset 2p for the six grid rows and at 66 + 2p for the three date rows;
        // for example, p = 6 is at 78 and p = 8 is at 82 and 83.
        for (int p = 0; p < 9; p++)
            for (int j = 0; j < 2; j++)
                if (set) pairs[p][j] = b[(p < 6 ? 0 : 66) + p * 2 + j]; else b[(p < 6 ? 0 : 66) + p * 2 + j] = pairs[p][j];
        byte[][] runs = {g.levelBytes, g.dayTiers, g.itemIndexes};
        // Each run is copied whole at its offset, using the array's own length.
        int[] at = {12, 84, 90};
        for (int r = 0; r < 3; r++)
            if (set) System.arraycopy(b, at[r], runs[r], 0, runs[r].length); else System.arraycopy(runs[r], 0, b, at[r], runs[r].length);
        if (set) {
            // Offsets 93 to 103 hold single bytes; the setter skips 95, screenId, which the getter
            // still reads back.
            g.dayIndex = b[93]; g.level = b[94]; g.eventId = b[96]; g.inBattle = b[97]; g.sceneSuspended = b[98];
            g.battleSubState = b[99]; g.scriptId = b[100]; g.popupId = b[101]; g.mode = b[102]; g.resultCode = b[103];
            System.arraycopy(v, 0, g.stats, 0, 12);
            // Ints: stats at 0 to 11, row n of gridOffsets at 12 + 8n (row 5 at 52 to 59), and
            // maxStamina at 60.
            for (int n = 0; n < 6; n++)
                System.arraycopy(v, 12 + n * 8, g.gridOffsets[n], 0, 8);
            g.maxStamina = v[60];
            g.currentScript = script;
        } else {
            byte[] singles = {g.dayIndex, g.level, (byte) g.screenId, g.eventId, g.inBattle, g.sceneSuspended, g.battleSubState,
                    g.scriptId, g.popupId, g.mode, g.resultCode};
            System.arraycopy(singles, 0, b, 93, 11);
            System.arraycopy(g.stats, 0, v, 0, 12);
            for (int n = 0; n < 6; n++)
                System.arraycopy(g.gridOffsets[n], 0, v, 12 + n * 8, 8);
            v[60] = g.maxStamina;
        }
    }
}
