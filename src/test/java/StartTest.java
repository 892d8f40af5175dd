/*
 * Boots the game through its sound prompt, splash and title, then checks that FIRE reaches the
 * main menu, screen 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundPromptSplashTitleAndOnAKeyTheMainMenu() throws Exception {
        GameCanvas game = Game.start();
        assertEquals("sound off is stored as volume 5", 5, GameCanvas.settings[0]);
        Game.key(Game.FIRE);
        Game.waitFor("the main menu", () -> game.screenId == 2);
    }
}
