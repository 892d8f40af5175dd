/*
 * Runs the main menu's exit row. FIRE asks (exitMode 1), LSK cancels, and FIRE then RSK confirms
 * (exitMode 2) and loads /last.png while the MIDlet keeps running. A further RSK ends it, seen
 * when Emulator.midlet() stops returning the same MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Ends the MIDlet, so it has a JVM of its own. */
public class ExitTest {

    @Test
    public void row5AsksThenShowsTheLastPictureThenEnds() throws Exception {
        Game.menu();
        MIDlet coffee = Emulator.midlet();
        Game.keys(Game.UP, Game.FIRE);
        assertEquals("the prompt", 1, Game.intField("exitMode"));
        Game.key(Game.LSK);
        assertEquals("cancelled", 0, Game.intField("exitMode"));
        Game.keys(Game.FIRE, Game.RSK);
        assertEquals(2, Game.intField("exitMode"));
        Game.waitFor("/last.png", () -> Game.field("exitImage") != null);
        assertEquals("still running", coffee, Emulator.midlet());
        Game.key(Game.RSK);
        Game.waitFor("the MIDlet to end", () -> Emulator.midlet() != coffee);
    }
}
