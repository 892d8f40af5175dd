/*
 * Builds each scene's static background once into an off-screen image and then copies that image
 * to the screen on every call. paintScreen checks the animating flag. While it is clear, the
 * method blanks the screen, draws the chosen scene's tiles, frames, bars and image slices into the
 * buffer Graphics from the introImages set for that scene, then sets animating and drops
 * introImages. Later calls skip all drawing and only copy backBuffer, so the per-frame cost is a
 * single image draw. Scenes 2 to 8 read their art and screen size through the game field of the
 * matching controller; scenes 0, 1, 10, 80 and 90 use this canvas's own fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {

    public Coffee config;
    public SoundPlayer sound;
    public PngCodec codec;

    // Scene controllers whose backgrounds are painted below.
    private MiniGame introScene;
    private MiniGameView battleScreen;
    private MatchBoard brewBoard;
    private FoodPickGame dialogScreen;
    private QuizScreen cupView;
    private ShelfGame effectView;
    private CounterGame battleState;
    private byte subState;

    public byte state;
    public byte mode;
    public byte busyFlag;
    public byte selectedSlot;

    public static byte[] codeTable = new byte[] {2, 1, 4, 0, 0};
    public byte cursor;
    public byte comboCount;
    public byte level;
    public byte drawMode;
    public byte[][] grid;

    // Screen metrics and the loaded art.
    public int screenWidth;
    public int screenHeight;
    /**
     * Art for the scene being built. paintScreen sets it to null on every path that builds a
     * background, so it must be loaded again before the next build.
     */
    public Image[] introImages;
    /**
     * Art that paintScreen reads but never clears: scene 0 reads it directly and scene 7 reads it
     * through effectView's game.
     */
    public Image[] images;
    /**
     * Scene 3 draws backgrounds[1] into its buffer. paintScreen never clears this array.
     */
    public Image[] backgrounds;

    // Buffer holding the painted scene background, copied to the screen every frame.
    private Image backBuffer;
    // Set once the background of the current scene has been painted into the buffer.
    private boolean animating;

    // Paints the static background of the given scene into the buffer once, then
    // copies the buffer to the screen.
    private void paintScreen(Graphics buffer, int scene, Graphics screen) {
        // All scene drawing runs only while animating is false. After one pass it becomes true, so
        // every later call falls straight through to the copy at the end. Rebuilding a background
        // therefore needs animating cleared and introImages loaded again.
        if (!animating) {
            // Blanks the visible screen, not the buffer, before rebuilding. The buffer is copied
            // over it at the end, so only area the buffer does not cover keeps this fill.
            fillRect(screen, 0, 0, screenWidth, screenHeight, 0, 0, 0);

            // The scene number selects the layout, and 10 and 80 share one. Any other value paints
            // nothing but still marks the buffer as built, so the buffer keeps whatever it held
            // before.
            switch (scene) {
                case 0: {
                    // Local aliases keep the calls short. g always targets the off-screen buffer,
                    // never the screen.
                    Graphics g = buffer;
                    GameCanvas m = this;

                    // Fills the whole buffer first, so every later tile and frame is drawn over a
                    // known color.
                    fillRect(g, 0, 0, m.screenWidth, m.screenHeight, 243, 66, 111);
                    // Shows a 4×4 window at (11, 11) of introImages[1] with the image origin at
                    // the same point, i.e. its first 4-pixel column. The clip set on the next line
                    // then limits the tiling.
                    m.drawImageClipped(g, m.introImages[1], 11, 11, 4, 4, 11, 11);
                    // Limits the tiling to the inner panel, x from 12 to screenWidth − 11 and y
                    // from 12 to 142, so tiles that overrun the frame are cut off.
                    g.setClip(12, 12, m.screenWidth - 22, 131);
                    for (byte row = 0; row < 7; row++) {
                        for (byte col = 0; col < 7; col++) {
                            // Seven rows sit 20 pixels apart. Odd rows start at x = −9 instead of
                            // 11, which is half of the 40-pixel column step, giving a staggered
                            // pattern.
                            if (row % 2 == 0) {
                                g.drawImage(m.introImages[0], 11 + col * 40, 11 + row * 20, 20);
                            } else {
                                g.drawImage(m.introImages[0], -9 + col * 40, 11 + row * 20, 20);
                            }
                        }
                    }
                    // Restores the full-buffer clip. Without it, every later draw in this scene
                    // would be confined to the inner panel.
                    g.setClip(0, 0, m.screenWidth, m.screenHeight);
                    // All four corners use the same 4×4 window size. The image origins sit 0, 4, 8
                    // and 12 pixels left of the windows (227 − 223 = 4, 11 − 3 = 8, 227 − 215 =
                    // 12), so each corner shows a different 4-pixel column of introImages[1].
                    m.drawImageClipped(g, m.introImages[1], 11, 11, 4, 4, 11, 11);
                    m.drawImageClipped(g, m.introImages[1], 227, 11, 4, 4, 223, 11);
                    m.drawImageClipped(g, m.introImages[1], 11, 121, 4, 4, 3, 121);
                    m.drawImageClipped(g, m.introImages[1], 227, 121, 4, 4, 215, 121);
                    // Two-pixel bars join the corners into a frame. Widths use screenWidth − 26,
                    // so the top and bottom edges stretch with the screen while the side bars stay
                    // at fixed x 11 and 229.
                    fillRect(g, 15, 11, m.screenWidth - 26, 2, 191, 5, 72);
                    fillRect(g, 15, 143, m.screenWidth - 26, 2, 191, 5, 72);
                    fillRect(g, 11, 15, 2, 126, 191, 5, 72);
                    fillRect(g, 229, 15, 2, 126, 191, 5, 72);
                    fillRect(g, 12, 175, 220, 114, 87, 200, 255);
                    // Four copies 55 pixels apart at x = 11, 66, 121 and 176 sit between the two
                    // panels.
                    for (byte i = 0; i < 4; i++) {
                        g.drawImage(m.introImages[3], 11 + i * 55, 153, 20);
                    }
                    // Uses the same corner scheme as the top frame: origin offsets 0, 4, 8 and 12
                    // into introImages[2].
                    m.drawImageClipped(g, m.introImages[2], 11, 174, 4, 4, 11, 174);
                    m.drawImageClipped(g, m.introImages[2], 229, 174, 4, 4, 225, 174);
                    m.drawImageClipped(g, m.introImages[2], 11, 286, 4, 4, 3, 286);
                    m.drawImageClipped(g, m.introImages[2], 229, 286, 4, 4, 217, 286);
                    fillRect(g, 15, 174, m.screenWidth - 24, 2, 0, 53, 139);
                    fillRect(g, 15, 288, m.screenWidth - 24, 2, 0, 53, 139);
                    fillRect(g, 11, 177, 2, 109, 0, 53, 139);
                    fillRect(g, 231, 177, 2, 109, 0, 53, 139);
                    // Cuts introImages[4] into consecutive slices. Each window's image origin lies
                    // left of it by the sum of the earlier widths: 0, 46, 87 = 46 + 41, and 142 =
                    // 87 + 55. The four pieces are therefore adjacent strips of one image, laid
                    // out with gaps.
                    m.drawImageClipped(g, m.introImages[4], 18, 189, 46, 51, 18, 189);
                    m.drawImageClipped(g, m.introImages[4], 73, 190, 41, 57, 27, 190);
                    m.drawImageClipped(g, m.introImages[4], 122, 184, 55, 57, 35, 184);
                    m.drawImageClipped(g, m.introImages[4], 179, 190, 47, 57, 37, 190);
                    // Builds a framed box inside the lower panel with the same fill, four-corner
                    // and edge-bar steps.
                    fillRect(g, 19, 254, 206, 24, 1, 135, 234);
                    m.drawImageClipped(g, m.introImages[2], 18, 253, 4, 4, 18, 253);
                    m.drawImageClipped(g, m.introImages[2], 222, 253, 4, 4, 218, 253);
                    m.drawImageClipped(g, m.introImages[2], 18, 275, 4, 4, 10, 275);
                    m.drawImageClipped(g, m.introImages[2], 222, 275, 4, 4, 210, 275);
                    fillRect(g, 22, 253, 202, 2, 0, 64, 140);
                    fillRect(g, 22, 277, 202, 2, 0, 64, 140);
                    fillRect(g, 18, 257, 2, 18, 0, 64, 140);
                    fillRect(g, 224, 257, 2, 18, 0, 64, 140);
                    g.drawImage(m.introImages[5], 19, 4, 20);
                    g.drawImage(m.introImages[5], 29, 4, 20);
                    g.drawImage(m.introImages[5], 205, 4, 20);
                    g.drawImage(m.introImages[5], 215, 4, 20);
                    // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the same image sits 20
                    // pixels in from each lower corner whatever the screen size.
                    g.drawImage(m.images[12], 20, m.screenHeight, 36);
                    g.drawImage(m.images[12], m.screenWidth - 20, m.screenHeight, 40);
                    // Draws two slices of images[13] along the bottom: the first at offset 0 and
                    // 57 wide, the second at offset 151 − 94 = 57, directly after the first.
                    m.drawImageClipped(g, m.images[13], 32, m.screenHeight - 15, 57, 12, 32, m.screenHeight - 15);
                    m.drawImageClipped(g, m.images[13], 151, m.screenHeight - 15, 62, 12, 94, m.screenHeight - 15);
                    // A window at offset 0 shows only the top-left 74×96 area of images[0].
                    m.drawImageClipped(g, m.images[0], 16, 34, 74, 96, 16, 34);
                    g.drawImage(m.images[3], 15, 114, 20);
                    m.introImages = null;
                    break;
                }
                case 1: {
                    Graphics g = buffer;
                    GameCanvas m = this;
                    // Covers the buffer with 30-pixel tiles. The +1 adds a row and column for any
                    // remainder; for example, a height of 320 gives 320 / 30 + 1 = 11 rows
                    // reaching y = 330.
                    for (byte row = 0; row < m.screenHeight / 30 + 1; row++) {
                        for (byte col = 0; col < m.screenWidth / 30 + 1; col++) {
                            g.drawImage(m.introImages[0], 0 + col * 30, 0 + row * 30, 20);
                        }
                    }
                    g.drawImage(m.introImages[1], 0, 31, 20);
                    g.drawImage(m.introImages[2], 36, 1, 20);
                    // Twenty-two pieces 4 pixels apart span x = 76 to 160, so the end piece at 164
                    // directly follows the last one.
                    for (byte i = 0; i < 22; i++) {
                        g.drawImage(m.introImages[3], 76 + (i << 2), 5, 20);
                    }
                    g.drawImage(m.introImages[4], 164, 1, 20);
                    g.drawImage(m.introImages[5], 60, 11, 20);
                    g.drawImage(m.introImages[6], 80, 11, 20);
                    // Anchors 36 and 40 mirror introImages[7] 7 pixels in from the bottom-left and
                    // bottom-right corners.
                    g.drawImage(m.introImages[7], 7, m.screenHeight, 36);
                    g.drawImage(m.introImages[7], m.screenWidth - 7, m.screenHeight, 40);
                    // Draws two slices of introImages[8]: offset 0 for the first, and 163 − 105 =
                    // 58 for the second.
                    m.drawImageClipped(g, m.introImages[8], 19, m.screenHeight - 19, 57, 12, 19, m.screenHeight - 19);
                    m.drawImageClipped(g, m.introImages[8], 163, m.screenHeight - 19, 62, 12, 105, m.screenHeight - 19);
                    // Draws three boxes 74 pixels apart. Each box is a left cap, ten 5-pixel
                    // middle pieces at x = 20 to 65 within the box, and a right cap at 70 that
                    // follows the last piece.
                    for (byte box = 0; box < 3; box++) {
                        g.drawImage(m.introImages[10], 15 + box * 74, 239, 20);
                        for (byte i = 0; i < 10; i++) {
                            g.drawImage(m.introImages[11], 20 + i * 5 + box * 74, 239, 20);
                        }
                        g.drawImage(m.introImages[12], 70 + box * 74, 239, 20);
                    }
                    break;
                }
                case 2: {
                    // Art and screen size come through introScene's game field, and that field's
                    // introImages is what this case releases.
                    MiniGame m = introScene;
                    Graphics g = buffer;
                    fillRect(g, 0, 0, m.game.screenWidth, m.game.screenHeight, 255, 255, 255);
                    // Uses 24×36 tiles. The +1 on each count covers any remainder of the division.
                    for (byte row = 0; row < m.game.screenHeight / 36 + 1; row++) {
                        for (byte col = 0; col < m.game.screenWidth / 24 + 1; col++) {
                            g.drawImage(m.game.introImages[0], col * 24, row * 36, 20);
                        }
                    }
                    g.drawImage(m.game.introImages[3], 48, 37, 20);
                    g.drawImage(m.game.introImages[3], 163, 37, 20);
                    g.drawImage(m.game.introImages[2], 0, 0, 20);
                    // Lays out a 2×3 arrangement with 71-pixel columns and 77-pixel rows. Each
                    // cell gets one introImages[4], two introImages[5] above it at x offsets 27
                    // and 53, and two introImages[13] below.
                    for (byte row = 0; row < 2; row++) {
                        for (byte col = 0; col < 3; col++) {
                            g.drawImage(m.game.introImages[4], 33 + col * 71, 112 + row * 77, 20);
                            g.drawImage(m.game.introImages[5], 27 + col * 71, 73 + row * 77, 20);
                            g.drawImage(m.game.introImages[5], 53 + col * 71, 73 + row * 77, 20);
                            g.drawImage(m.game.introImages[13], 27 + col * 71, 131 + row * 77, 20);
                            g.drawImage(m.game.introImages[13], 53 + col * 71, 131 + row * 77, 20);
                        }
                    }
                    // Four fills, each inset one pixel on both sides (13, 11, 9 and 7 wide), nest
                    // into a bar with layered edges. Each later fill overwrites the middle of the
                    // earlier one, so the order matters.
                    fillRect(g, 222, 82, 13, 142, 123, 7, 47);
                    fillRect(g, 223, 82, 11, 142, 255, 255, 255);
                    fillRect(g, 224, 82, 9, 142, 105, 55, 4);
                    fillRect(g, 225, 82, 7, 142, 0, 0, 0);
                    g.drawImage(m.game.introImages[6], 218, 57, 20);
                    g.drawImage(m.game.introImages[7], 222, 79, 20);
                    g.drawImage(m.game.introImages[8], 222, 224, 20);
                    g.drawImage(m.game.introImages[9], 71, 222, 20);
                    g.drawImage(m.game.introImages[10], 104, 222, 20);
                    g.drawImage(m.game.introImages[11], 137, 222, 20);
                    g.drawImage(m.game.introImages[12], 7, 251, 20);
                    for (byte i = 0; i < 3; i++) {
                        // The window x is 72 + 33i and the image origin is 72 + 3i, so slice i
                        // comes from offset 30i and is placed with a 3-pixel gap. For i = 2, the
                        // window at 138 shows image columns 60 to 89.
                        m.game.drawImageClipped(g, m.game.introImages[14], 72 + i * 33, 270, 30, 20, 72 - i * 30 + i * 33, 270);
                    }
                    m.game.introImages = null;
                    break;
                }
                case 3: {
                    // Art comes through battleScreen's game field. backgrounds[1] is read there as
                    // well and is left uncleared.
                    MiniGameView m = battleScreen;
                    Graphics g = buffer;
                    fillRect(g, 0, 0, m.game.screenWidth, m.game.screenHeight, 255, 96, 150);
                    g.drawImage(m.game.introImages[0], 0, -10, 20);
                    // Draws a 240×80 band of 8-pixel tiles, 30 columns by 10 rows, starting at y =
                    // 92.
                    for (byte row = 0; row < 10; row++) {
                        for (byte col = 0; col < 30; col++) {
                            g.drawImage(m.game.introImages[9], 0 + (col << 3), 92 + (row << 3), 20);
                        }
                    }
                    g.drawImage(m.game.introImages[7], -2, 48, 20);
                    g.drawImage(m.game.introImages[8], 63, 35, 20);
                    g.drawImage(m.game.backgrounds[1], 23, 47, 20);
                    g.drawImage(m.game.introImages[1], 0, 69, 20);
                    // Places the right cap 27 pixels from the right edge. The 93 two-pixel pieces
                    // from x = 27 to 211 fill the span between the caps; with a 240-pixel width,
                    // the last piece ends at 213, where the right cap begins.
                    g.drawImage(m.game.introImages[2], m.game.screenWidth - 27, 69, 20);
                    for (byte i = 0; i < 93; i++) {
                        g.drawImage(m.game.introImages[3], 27 + (i << 1), 69, 20);
                    }
                    g.drawImage(m.game.introImages[4], 79, 79, 20);
                    g.drawImage(m.game.introImages[5], 37, 82, 20);
                    g.drawImage(m.game.introImages[6], 190, 82, 20);
                    g.drawImage(m.game.introImages[10], 2, 174, 20);
                    g.drawImage(m.game.introImages[11], 236, 174, 20);
                    // Builds an outlined bar: a colored 13-pixel strip with an 11-pixel black
                    // strip one pixel inside it.
                    fillRect(g, 4, 174, 232, 13, 253, 53, 116);
                    fillRect(g, 4, 175, 232, 11, 0, 0, 0);
                    g.drawImage(m.game.introImages[12], 7, 177, 20);
                    fillRect(g, 2, 187, 236, 89, 170, 30, 77);
                    fillRect(g, 3, 188, 234, 87, 11, 50, 79);
                    // Draws a 2×3 set of introImages[13], with columns 78 apart and rows 44 apart,
                    // inside the panel filled just above.
                    for (byte row = 0; row < 2; row++) {
                        for (byte col = 0; col < 3; col++) {
                            g.drawImage(m.game.introImages[13], 4 + col * 78, 188 + row * 44, 20);
                        }
                    }
                    for (byte i = 0; i < 3; i++) {
                        g.drawImage(m.game.introImages[14], 0 + i * 80, 275, 20);
                    }
                    g.drawImage(m.game.introImages[15], 31, 120, 20);
                    // Draws three consecutive slices of introImages[16] at offsets 0, 98 − 44 = 54
                    // and 165 − 70 = 95, matching the widths 54 and 41 of the preceding slices.
                    m.game.drawImageClipped(g, m.game.introImages[16], 13, 278, 54, 13, 13, 278);
                    m.game.drawImageClipped(g, m.game.introImages[16], 98, 278, 41, 13, 44, 278);
                    m.game.drawImageClipped(g, m.game.introImages[16], 165, 278, 66, 13, 70, 278);
                    g.drawImage(m.game.introImages[17], 9, 224, 20);
                    g.drawImage(m.game.introImages[18], 73, 192, 20);
                    g.drawImage(m.game.introImages[19], 87, 224, 20);
                    g.drawImage(m.game.introImages[20], 151, 192, 20);
                    m.game.introImages = null;
                    break;
                }
                case 4: {
                    // These writes to brewBoard happen only when scene 4's background is built,
                    // not on every frame, because the whole switch is skipped once animating is
                    // set.
                    brewBoard.moveColumn = 2;
                    brewBoard.moveRow = 3;
                    MatchBoard m = brewBoard;
                    Graphics g = buffer;
                    // Draws a 4-pixel strip repeated across the full width. The +1 covers any
                    // remainder.
                    for (byte i = 0; i < m.game.screenWidth / 4 + 1; i++) {
                        g.drawImage(m.game.introImages[0], i << 2, 0, 20);
                    }
                    g.drawImage(m.game.introImages[1], 0, 207, 20);
                    g.drawImage(m.game.introImages[9], 209, 147, 20);
                    g.drawImage(m.game.introImages[9], -5, 186, 20);
                    g.drawImage(m.game.introImages[10], 205, 188, 20);
                    fillRect(g, 18, 16, 203, 176, 31, 10, 135);
                    // Fifteen pieces 12 pixels apart (y = 12 to 180) at three x positions form the
                    // side walls.
                    for (byte i = 0; i < 15; i++) {
                        g.drawImage(m.game.introImages[4], 11, 12 + i * 12, 20);
                        g.drawImage(m.game.introImages[4], 197, 12 + i * 12, 20);
                        g.drawImage(m.game.introImages[4], 221, 12 + i * 12, 20);
                    }
                    // Seventeen pieces 12 pixels apart along y = 192 (x = 18 to 210), closed by
                    // corner pieces at 11 and 221.
                    for (byte i = 0; i < 17; i++) {
                        g.drawImage(m.game.introImages[6], 18 + i * 12, 192, 20);
                    }
                    g.drawImage(m.game.introImages[7], 11, 192, 20);
                    g.drawImage(m.game.introImages[8], 221, 192, 20);
                    g.drawImage(m.game.introImages[2], 3, 2, 20);
                    // Anchor 24 is TOP|RIGHT, which places introImages[3] 3 pixels from the right
                    // edge.
                    g.drawImage(m.game.introImages[3], m.game.screenWidth - 3, 2, 24);
                    for (byte i = 0; i < 7; i++) {
                        fillRect(g, 26, 22 + i * 27, 163, 1, 47, 51, 158);
                        fillRect(g, 26 + i * 27, 22, 1, 163, 47, 51, 158);
                    }
                    // Shades alternate cells in a checkerboard. Even rows shade columns 0, 2 and 4
                    // (x = 27, 81, 135); odd rows shade columns 1, 3 and 5 (x = 54, 108, 162).
                    // Each 26×26 fill sits one pixel inside the grid lines.
                    for (byte row = 0; row < 6; row++) {
                        for (byte col = 0; col < 3; col++) {
                            if (row % 2 == 0) {
                                fillRect(g, 27 + col * 54, 23 + row * 27, 26, 26, 19, 6, 90);
                            } else {
                                fillRect(g, 54 + col * 54, 23 + row * 27, 26, 26, 19, 6, 90);
                            }
                        }
                    }
                    // Anchor 36 (BOTTOM|LEFT) ties these images to the screen bottom. y =
                    // screenHeight + 3 puts the bottom of introImages[11] 3 pixels below the
                    // buffer edge.
                    g.drawImage(m.game.introImages[13], 22, m.game.screenHeight - 29, 36);
                    g.drawImage(m.game.introImages[11], -2, m.game.screenHeight + 3, 36);
                    g.drawImage(m.game.introImages[12], 63, m.game.screenHeight - 40, 36);
                    // Draws the same four-layer nested bar as scene 2, moved to x = 206.
                    fillRect(g, 206, 44, 13, 142, 123, 7, 47);
                    fillRect(g, 207, 44, 11, 142, 255, 255, 255);
                    fillRect(g, 208, 44, 9, 142, 105, 55, 4);
                    fillRect(g, 209, 44, 7, 142, 0, 0, 0);
                    g.drawImage(m.game.introImages[14], 202, 19, 20);
                    g.drawImage(m.game.introImages[15], 206, 41, 20);
                    g.drawImage(m.game.introImages[16], 206, 186, 20);
                    g.drawImage(m.game.introImages[17], 196, 251, 20);
                    m.game.introImages = null;
                    break;
                }
                case 5: {
                    FoodPickGame m = dialogScreen;
                    Graphics g = buffer;
                    // Layered fills, each inset further (6, 8, 9 and 10 pixels), form a framed
                    // panel, with an outlined strip below at y = 253.
                    fillRect(g, 0, 0, m.game.screenWidth, m.game.screenHeight, 234, 174, 112);
                    fillRect(g, 6, 6, m.game.screenWidth - 12, 241, 146, 85, 22);
                    drawRect(g, 0, 253, m.game.screenWidth, 21, 146, 85, 22);
                    fillRect(g, 8, 8, m.game.screenWidth - 16, 237, 99, 55, 10);
                    fillRect(g, 9, 9, m.game.screenWidth - 18, 235, 3, 74, 77);
                    fillRect(g, 10, 10, m.game.screenWidth - 20, 233, 6, 111, 116);
                    // Fifty-five four-pixel pieces cover x = 10 to 229 along the top of the panel.
                    for (byte i = 0; i < 55; i++) {
                        g.drawImage(m.game.introImages[0], 10 + (i << 2), 10, 20);
                    }
                    // Two black rects, offset by one pixel in each direction, overlap into a bar
                    // with clipped corners. introImages[3] is drawn on that bar.
                    fillRect(g, 23, 258, 194, 9, 0, 0, 0);
                    fillRect(g, 24, 257, 192, 11, 0, 0, 0);
                    g.drawImage(m.game.introImages[3], 27, 259, 20);
                    // Draws three copies 80 pixels apart, anchored BOTTOM|LEFT (36) along the
                    // bottom edge.
                    for (byte i = 0; i < 3; i++) {
                        g.drawImage(m.game.introImages[6], 0 + i * 80, m.game.screenHeight, 36);
                    }
                    m.game.introImages = null;
                    break;
                }
                case 6: {
                    QuizScreen m = cupView;
                    Graphics g = buffer;
                    // Covers the buffer with 8-pixel tiles. The +1 covers any remainder.
                    for (byte row = 0; row < m.game.screenHeight / 8 + 1; row++) {
                        for (byte col = 0; col < m.game.screenWidth / 8 + 1; col++) {
                            g.drawImage(m.game.introImages[0], 0 + (col << 3), 0 + (row << 3), 20);
                        }
                    }
                    // A black band one pixel larger on each side than the lighter fill inside it
                    // leaves a one-pixel outline at y = 66 and y = 210.
                    fillRect(g, 0, 66, m.game.screenWidth, 145, 0, 0, 0);
                    fillRect(g, 0, 67, m.game.screenWidth, 143, 228, 225, 237);
                    drawRect(g, 5, 72, m.game.screenWidth - 10, 133, 175, 174, 177);
                    // Anchor 17 is TOP|HCENTER, so introImages[1] is centered on screenWidth / 2.
                    g.drawImage(m.game.introImages[1], m.game.screenWidth / 2, 10, 17);
                    // Draws ten columns 20 pixels apart. Mode 1 adds a second pair of rows at y =
                    // 257 and 278 below the first pair at 215 and 236.
                    for (byte i = 0; i < 10; i++) {
                        g.drawImage(m.game.introImages[3], 19 + i * 20, 215, 20);
                        g.drawImage(m.game.introImages[4], 19 + i * 20, 236, 20);
                        if (m.game.mode == 1) {
                            g.drawImage(m.game.introImages[3], 19 + i * 20, 257, 20);
                            g.drawImage(m.game.introImages[4], 19 + i * 20, 278, 20);
                        }
                        // Slot i is labeled i + 1 as one digit. The tenth slot instead shows 1 and
                        // 0 at x = 204 and 210. In mode 1, the second row shows 11 to 20: a 1
                        // before digit i + 1, and the digits 2 and 0 for i = 9.
                        if (i == 9) {
                            drawNumber(g, m.game.introImages[5], 1, 24 + i * 20, 220, 6, 11);
                            drawNumber(g, m.game.introImages[5], 0, 30 + i * 20, 220, 6, 11);
                            if (m.game.mode == 1) {
                                drawNumber(g, m.game.introImages[5], 2, 24 + i * 20, 262, 6, 11);
                                drawNumber(g, m.game.introImages[5], 0, 30 + i * 20, 262, 6, 11);
                            }
                        } else {
                            // A single digit at 28 + 20i sits between the two-digit positions 24 +
                            // 20i and 30 + 20i, roughly centering it in the slot.
                            drawNumber(g, m.game.introImages[5], i + 1, 28 + i * 20, 220, 6, 11);
                            if (m.game.mode == 1) {
                                drawNumber(g, m.game.introImages[5], 1, 24 + i * 20, 262, 6, 11);
                                drawNumber(g, m.game.introImages[5], i + 1, 30 + i * 20, 262, 6, 11);
                            }
                        }
                        // Resets the clip to the full screen on every pass, so each slot starts
                        // unclipped whatever drawNumber leaves behind.
                        g.setClip(0, 0, m.game.screenWidth, m.game.screenHeight);
                    }
                    m.game.introImages = null;
                    break;
                }
                case 7: {
                    ShelfGame m = effectView;
                    Graphics g = buffer;
                    fillRect(g, 0, 0, m.game.screenWidth, m.game.screenHeight, 180, 96, 179);
                    // Draws 2×2 dots every 14 pixels. Odd rows are shifted 7 pixels, which gives a
                    // diagonal dot pattern.
                    for (int row = 0; row < m.game.screenHeight / 14 + 1; row++) {
                        for (int col = 0; col < m.game.screenWidth / 14 + 1; col++) {
                            if (row % 2 == 0) {
                                fillRect(g, 0 + col * 14, 0 + row * 14, 2, 2, 210, 121, 207);
                            } else {
                                fillRect(g, 7 + col * 14, 0 + row * 14, 2, 2, 210, 121, 207);
                            }
                        }
                    }
                    // Draws 108 two-pixel pieces spanning x = 13 to 227 on three shelves at y =
                    // 14, 105 and 202. End caps at x = 8 and, anchored TOP|RIGHT (24), at
                    // screenWidth − 8 close them.
                    for (int i = 0; i < 108; i++) {
                        g.drawImage(m.game.introImages[2], 13 + (i << 1), 14, 20);
                        g.drawImage(m.game.introImages[2], 13 + (i << 1), 105, 20);
                        g.drawImage(m.game.introImages[2], 13 + (i << 1), 202, 20);
                    }
                    g.drawImage(m.game.introImages[0], 8, 14, 20);
                    g.drawImage(m.game.introImages[1], m.game.screenWidth - 8, 14, 24);
                    g.drawImage(m.game.introImages[0], 8, 105, 20);
                    g.drawImage(m.game.introImages[1], m.game.screenWidth - 8, 105, 24);
                    g.drawImage(m.game.introImages[0], 8, 202, 20);
                    g.drawImage(m.game.introImages[1], m.game.screenWidth - 8, 202, 24);
                    // Builds the header: a colored bar with one-pixel edges at x = 8 and 231, then
                    // two overlapping black rects that form a clipped-corner label for
                    // introImages[3].
                    fillRect(g, 8, 0, 224, 15, 232, 76, 94);
                    fillRect(g, 8, 0, 1, 15, 123, 24, 24);
                    fillRect(g, 231, 0, 1, 15, 123, 24, 24);
                    fillRect(g, 11, 3, 218, 9, 0, 0, 0);
                    fillRect(g, 12, 2, 216, 11, 0, 0, 0);
                    g.drawImage(m.game.introImages[3], 15, 4, 20);
                    // Draws 65 three-pixel pieces at x = 24 to 216 on each shelf, with
                    // introImages[4] caps at x = 19 and 215.
                    for (int i = 0; i < 65; i++) {
                        g.drawImage(m.game.introImages[5], 24 + i * 3, 47, 20);
                        g.drawImage(m.game.introImages[5], 24 + i * 3, 138, 20);
                        g.drawImage(m.game.introImages[5], 24 + i * 3, 235, 20);
                    }
                    g.drawImage(m.game.introImages[4], 19, 47, 20);
                    g.drawImage(m.game.introImages[4], 19, 138, 20);
                    g.drawImage(m.game.introImages[4], 19, 235, 20);
                    g.drawImage(m.game.introImages[4], 215, 47, 20);
                    g.drawImage(m.game.introImages[4], 215, 137, 20);
                    g.drawImage(m.game.introImages[4], 215, 234, 20);
                    g.drawImage(m.game.introImages[6], 30, 20, 20);
                    g.drawImage(m.game.introImages[7], 90, 20, 20);
                    g.drawImage(m.game.introImages[8], 146, 20, 20);
                    g.drawImage(m.game.introImages[9], 17, 110, 20);
                    g.drawImage(m.game.introImages[10], 80, 110, 20);
                    g.drawImage(m.game.introImages[11], 140, 110, 20);
                    g.drawImage(m.game.introImages[12], 35, 207, 20);
                    g.drawImage(m.game.introImages[13], 102, 207, 20);
                    g.drawImage(m.game.introImages[14], 161, 207, 20);
                    // positions holds nine x values followed by row y values. i / 3 maps items
                    // 0–2, 3–5 and 6–8 to positions[9], [10] and [11].
                    for (int i = 0; i < 9; i++) {
                        g.drawImage(m.game.introImages[15], m.positions[i], m.positions[9 + i / 3], 20);
                    }
                    // Draws 12-pixel strips of images[0] across the width at y = 96 and 193, and,
                    // anchored BOTTOM|LEFT, along the screen bottom.
                    for (int i = 0; i < m.game.screenWidth / 12 + 1; i++) {
                        g.drawImage(m.game.images[0], 0 + i * 12, 96, 20);
                        g.drawImage(m.game.images[0], 0 + i * 12, 193, 20);
                        g.drawImage(m.game.images[0], 0 + i * 12, m.game.screenHeight, 36);
                    }
                    g.drawImage(m.game.introImages[16], 76, 19, 20);
                    g.drawImage(m.game.introImages[16], 134, 19, 20);
                    g.drawImage(m.game.introImages[16], 203, 19, 20);
                    g.drawImage(m.game.introImages[16], 62, 110, 20);
                    g.drawImage(m.game.introImages[16], 121, 110, 20);
                    g.drawImage(m.game.introImages[16], 194, 110, 20);
                    g.drawImage(m.game.introImages[16], 86, 207, 20);
                    g.drawImage(m.game.introImages[16], 149, 207, 20);
                    g.drawImage(m.game.introImages[16], 215, 207, 20);
                    // Each item image is anchored BOTTOM|HCENTER (33) at baseX[i]. In i / 3 * 3
                    // the integer division happens first, giving offsets[2], [5] or [8] per row;
                    // for example, i = 4 gives 4 / 3 = 1, then 3, so offsets[5].
                    for (int i = 0; i < 9; i++) {
                        g.drawImage(m.game.images[i + 1], m.baseX[i], m.offsets[2 + i / 3 * 3], 33);
                    }
                    m.game.introImages = null;
                    break;
                }
                case 8: {
                    CounterGame m = battleState;
                    Graphics g = buffer;
                    // Draws staggered 54×27 tiles. Even rows start at −27, half a tile to the
                    // left, so six columns still reach past the right edge. Nine rows cover y up
                    // to 243.
                    for (byte row = 0; row < 9; row++) {
                        for (byte col = 0; col < 6; col++) {
                            if (row % 2 == 0) {
                                g.drawImage(m.game.introImages[1], -27 + col * 54, 0 + row * 27, 20);
                            } else {
                                g.drawImage(m.game.introImages[1], col * 54, 0 + row * 27, 20);
                            }
                        }
                    }
                    // Both windows take the same slice at offset 58 (3 − (−55) and 35 − (−23)) and
                    // repeat it 32 pixels apart.
                    m.game.drawImageClipped(g, m.game.introImages[6], 3, 175, 28, 28, -55, 175);
                    m.game.drawImageClipped(g, m.game.introImages[6], 35, 175, 28, 28, -23, 175);
                    // Draws a 4-pixel strip along the bottom, anchored BOTTOM|LEFT. The +1 covers
                    // any remainder of the width.
                    for (byte i = 0; i < m.game.screenWidth / 4 + 1; i++) {
                        g.drawImage(m.game.introImages[0], i << 2, m.game.screenHeight, 36);
                    }
                    // Draws three runs of thirty 4-pixel pieces: x = 62 to 178 at y = 82, and two
                    // runs at y = 163 starting at −60 and at 187. The left run starts off the
                    // buffer.
                    for (byte i = 0; i < 30; i++) {
                        g.drawImage(m.game.introImages[4], 62 + (i << 2), 82, 20);
                        g.drawImage(m.game.introImages[4], -60 + (i << 2), 163, 20);
                        g.drawImage(m.game.introImages[4], 187 + (i << 2), 163, 20);
                    }
                    g.drawImage(m.game.introImages[2], 47, 82, 20);
                    g.drawImage(m.game.introImages[3], 182, 82, 20);
                    g.drawImage(m.game.introImages[3], 60, 163, 20);
                    g.drawImage(m.game.introImages[2], 172, 163, 20);
                    // Draws two adjacent 29-pixel slices, at offsets 0 and 19 − (−10) = 29, side
                    // by side.
                    m.game.drawImageClipped(g, m.game.introImages[6], -13, 127, 29, 37, -13, 127);
                    m.game.drawImageClipped(g, m.game.introImages[6], 19, 127, 29, 37, -10, 127);
                    g.drawImage(m.game.introImages[5], -6, 106, 20);
                    g.drawImage(m.game.introImages[5], 26, 106, 20);
                    // Reuses the slice at offset 58 (185 − 127 and 215 − 157), this time on the
                    // right side.
                    m.game.drawImageClipped(g, m.game.introImages[6], 185, 135, 28, 28, 127, 135);
                    m.game.drawImageClipped(g, m.game.introImages[6], 215, 135, 28, 28, 157, 135);
                    // Two black rects overlapping by a pixel give the clipped-corner bar that
                    // holds introImages[7].
                    fillRect(g, 24, 273, 192, 11, 0, 0, 0);
                    fillRect(g, 23, 274, 194, 9, 0, 0, 0);
                    g.drawImage(m.game.introImages[7], 28, 275, 20);
                    m.game.introImages = null;
                    break;
                }
                // Scenes 10 and 80 draw the same frame from this canvas's own introImages. Nothing
                // is released inside the case; the clearing after the switch does it.
                case 10:
                case 80: {
                    // Draws twelve staggered rows of 54×27 tiles, covering y up to 324.
                    for (byte row = 0; row < 12; row++) {
                        for (byte col = 0; col < 6; col++) {
                            if (row % 2 == 0) {
                                buffer.drawImage(this.introImages[0], -27 + col * 54, 0 + row * 27, 20);
                            } else {
                                buffer.drawImage(this.introImages[0], col * 54, 0 + row * 27, 20);
                            }
                        }
                    }
                    // Draws one-pixel edges, then a lighter fill, then a darker fill one pixel
                    // inside it. This painting order leaves the lighter fill visible only as a
                    // rim.
                    fillRect(buffer, 10, 23, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 8, 53, 1, 122, 99, 8, 24);
                    fillRect(buffer, 231, 27, 1, 148, 99, 8, 24);
                    fillRect(buffer, 10, 178, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 9, 24, this.screenWidth - 18, 154, 255, 213, 95);
                    fillRect(buffer, 10, 25, this.screenWidth - 20, 152, 99, 8, 24);
                    buffer.drawImage(this.introImages[1], 11, 26, 20);
                    buffer.drawImage(this.introImages[2], 0, 14, 20);
                    // Anchor 24 (TOP|RIGHT) at x = screenWidth pins introImages[3] to the right
                    // edge.
                    buffer.drawImage(this.introImages[3], this.screenWidth, 153, 24);
                    buffer.drawImage(this.introImages[4], 228, 23, 20);
                    buffer.drawImage(this.introImages[5], 8, 175, 20);
                    break;
                }
                case 90: {
                    // The counts divide by 20 and 40 while the tiles step 27 and 54, so the tiling
                    // always reaches past the buffer. With a height of 320, 17 rows run to y =
                    // 432.
                    for (byte row = 0; row < this.screenHeight / 20 + 1; row++) {
                        for (byte col = 0; col < this.screenWidth / 40 + 1; col++) {
                            if (row % 2 == 0) {
                                buffer.drawImage(this.introImages[0], -27 + col * 54, 0 + row * 27, 20);
                            } else {
                                buffer.drawImage(this.introImages[0], col * 54, 0 + row * 27, 20);
                            }
                        }
                    }
                    // Draws the same frame as scenes 10 and 80, moved 40 pixels lower (23 → 63, 53
                    // → 93, 178 → 218).
                    fillRect(buffer, 10, 63, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 8, 93, 1, 122, 99, 8, 24);
                    fillRect(buffer, 231, 67, 1, 148, 99, 8, 24);
                    fillRect(buffer, 10, 218, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 9, 64, this.screenWidth - 18, 154, 255, 213, 95);
                    fillRect(buffer, 10, 65, this.screenWidth - 20, 152, 99, 8, 24);
                    // A comboCount of 100 adds introImages[6] at x = 119 beside the common
                    // introImages[1]. Any other value draws only introImages[1].
                    if (this.comboCount == 100) {
                        buffer.drawImage(this.introImages[1], 11, 66, 20);
                        buffer.drawImage(this.introImages[6], 119, 66, 20);
                    } else {
                        buffer.drawImage(this.introImages[1], 11, 66, 20);
                    }
                    // Sound 502 is started only here, inside the one-time build, so it plays once
                    // per build rather than on every frame. A comboCount of 120 skips it.
                    if (this.comboCount != 120) {
                        this.sound.play(502, true);
                    }
                    break;
                }
                default:
                    break;
            }
            // Marks the background as built. From here on, paintScreen only copies the buffer.
            animating = true;
            // Drops this canvas's reference to the scene art. Any later build needs introImages
            // loaded again, because every case indexes it.
            introImages = null;
        }
        // Runs on every call, whether or not a build happened. Anchor 20 (TOP|LEFT) at (0, 0)
        // copies the full buffer over the screen.
        screen.drawImage(backBuffer, 0, 0, 20);
    }
}
