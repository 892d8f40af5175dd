import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tutorial 3 (梦幻时间, 销售) from the start: its steps, its real game, -7 from level 21 to the closing
 * "怎么办??"; 否 (toggle 1), the answer this handler rewards (是 reads on to level 43 and ends without it),
 * shows 好评 +3 and adds it to the place's 好评; -7 then marks the tutorial done.
 */
public class TutorialAnswerTest {

    @Test
    public void closingAnswerGivesThePlaceGoodAndEndsTheTutorial() throws Exception {
        GameCanvas g = Game.newGame();
        Game.setField("cursorIndex", (byte) 3);
        for (int i = 0; i < 3; i++)
            Game.keys(Game.FIRE, Game.FIRE);
        Game.key(35);
        Game.loading();
        assertEquals(3, g.battleSubState);
        for (int n = 0; g.level < 21 && n < 200; n++) {
            if (g.drawMode == 1 && g.level == 16) {
                // 1 while the unit is in the hit window; a miss's error is confirmed and it is tried again.
                MiniGame7 m = Game.field("salesGame");
                Game.waitFor("the hit window", () -> m.laneState[0][1] >= 54 && m.laneState[0][1] <= 56);
                Game.key(49);
            } else {
                Game.key(Game.FIRE);
            }
        }
        Game.loading();
        Game.waitFor("the sales game", () -> g.screenId == 21 && g.activityCode == 34);
        g.score = 595;
        Game.waitFor("its result", () -> g.activityCode == 35 && g.busyFlag == 0);
        Game.key(Game.FIRE);
        Game.loading();
        assertEquals("back in the tutorial", 21, g.level);
        int good = g.gridOffsets[3][3];
        Game.key(Game.RSK);
        assertEquals("the closing question", 80, g.drawMode);
        Game.keys(Game.RIGHT, Game.FIRE, Game.FIRE);
        assertEquals("好评 +3 shown", 50, g.drawMode);
        Game.key(Game.FIRE);
        assertEquals(good + 3, g.gridOffsets[3][3]);
        Game.key(Game.RSK);
        assertEquals("done", 1, g.levelBytes[33]);
        assertEquals(-1, g.battleSubState);
        assertEquals(good + 3, g.gridOffsets[3][3]);
    }
}
