/*
 * Boots the emulator once, loads the glyphs from a BDF resource, then draws text into a fresh
 * 120×30 image and compares the pixels. Right-anchored "ab" at x 60 (anchor 2) must match
 * left-anchored "ab" at 44, so the two letters advance 16 px; the reveal test only needs flags 1
 * with empty text not to throw.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.boot(null);
        TextRenderer.loadGlyphs(TextRenderer.class.getResourceAsStream("/sf.bdf"));
    }

    /**
     * Each call draws into a new image, so results from separate calls can be compared pixel by
     * pixel.
     */
    private static int[] drawn(String text, int x, int anchor, int flags) {
        Image image = Image.createImage(120, 30);
        TextRenderer.drawText(image.getGraphics(), text, x, 5, anchor, 0, 120, flags);
        int[] rgb = new int[120 * 30];
        image.getRGB(rgb, 0, 120, 0, 0, 120, 30);
        return rgb;
    }

    @Test
    public void rightAlignedAsciiEndsWhereItsLettersAdvanceTo() {
        int[] left = drawn("ab", 44, 0, 0);
        // Makes sure "ab" draws something; otherwise the equality below would also hold for two
        // blank images.
        assertFalse(Arrays.equals(drawn("", 44, 0, 0), left));
        assertArrayEquals("two letters advance 16 px", left, drawn("ab", 60, 2, 0));
    }

    @Test
    public void revealModeTakesAnEmptyText() {
        drawn("", 0, 0, 1);
    }
}
