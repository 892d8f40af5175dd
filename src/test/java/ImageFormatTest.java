/*
 * Checks two image routines against the emulator's PNG decoding of a shipped picture.
 * PngCodec.rewriteChunks must turn the bytes into a left-right mirror, and PaletteImageLoader with
 * one source and one target colour must replace exactly that colour. Emulator.boot(null) runs once
 * first, so Image works without the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageFormatTest {

    private static final String IMAGE = "gameMenu/gameImg_2";

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.boot(null);
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // Pixels come row by row with scan length w, so (x, y) is at y * w + x.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void rewriteChunksMirrorsEachPixelRowOfAShippedImage() {
        PngCodec codec = new PngCodec();
        byte[] png = codec.loadResource("/240/" + IMAGE + ".png");
        int[] plain = pixels(Image.createImage(png, 0, png.length));

        // rewriteChunks changes the array in place, and the mirrored image is decoded from the
        // same bytes.
        codec.rewriteChunks(png);
        Image mirrored = Image.createImage(png, 0, png.length);
        int w = mirrored.getWidth();
        int[] flipped = pixels(mirrored);
        assertFalse("the placeholder must not be symmetric", Arrays.equals(plain, flipped));
        for (int y = 0; y < mirrored.getHeight(); y++)
            for (int x = 0; x < w; x++)
                assertEquals(plain[y * w + x], flipped[y * w + w - 1 - x]);
    }

    @Test
    public void paletteLoaderSwapsASourceColourForItsTarget() {
        byte[] png = new PngCodec().loadResource("/240/" + IMAGE + ".png");
        int[] plain = pixels(Image.createImage(png, 0, png.length));
        // The top-left pixel's colour, with alpha masked off, is the one to swap.
        int source = plain[0] & 0xffffff;
        PaletteImageLoader loader = new PaletteImageLoader();
        loader.srcPalette = new byte[][] {{(byte) (source >> 16), (byte) (source >> 8), (byte) source}};
        loader.dstPalette = new byte[][] {{(byte) 0x12, (byte) 0x34, (byte) 0x56}};
        Image recoloured = loader.loadImage(IMAGE, 1);
        assertNotNull(recoloured);
        int[] after = pixels(recoloured);
        for (int i = 0; i < plain.length; i++)
            assertEquals((plain[i] & 0xffffff) == source ? 0x123456 : plain[i] & 0xffffff, after[i] & 0xffffff);
    }
}
