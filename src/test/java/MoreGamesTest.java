import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Ends the MIDlet, so it has a JVM of its own. */
public class MoreGamesTest {

    @Test
    public void menuRow4AsksThePlatformToOpenTheLinkThenEnds() throws Exception {
        // MicroEmulator's platformRequest only reports the URL as a message; nothing is fetched.
        List<String> messages = new ArrayList<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        Game.menu();
        MIDlet coffee = Emulator.midlet();
        Game.keys(Game.UP, Game.UP, Game.FIRE);
        Game.waitFor("the MIDlet to end", () -> Emulator.midlet() != coffee);
        assertEquals("[MIDlet requests that the device handle the following URL: http://games.example]",
                messages.toString());
    }
}
