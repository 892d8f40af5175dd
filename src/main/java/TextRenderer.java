/*
 * Draws strings into an MIDP Graphics one character at a time. Characters above 128 use the small
 * system font in a charWidth by lineHeight cell. Others use the font in drawText, or a 5-pixel
 * cell of the first image read by loadGlyphs in drawTextWithGlyphs. loadGlyphs must run first,
 * since lineHeight and charWidth stay 0 until it sets them. The paged modes read startIndex and
 * leave breakIndex, textEnded and overflowFlag for the caller, and each draw puts back the
 * caller's clip.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Set from the font height by loadGlyphs; each wrap or line break moves down lineHeight + 2
	 * pixels.
	 */
	public static int lineHeight;

	/**
	 * Also set to the font height, so wide characters get a square cell and wrap once cursorX
	 * passes rightEdge - charWidth.
	 */
	public static int charWidth;

	public static int startIndex;

	/**
	 * In modes 2 and 3, the index of the wide character that did not fit on the last allowed line;
	 * that character is not drawn, and the value is left unchanged when no break happens.
	 */
	public static int breakIndex;

	private static int textLength;

	/**
	 * Shared by the modes: mode 1 counts the characters revealed so far, while modes 2 and 3 reset
	 * it to 0 and count wraps, which restarts any mode 1 reveal.
	 */
	private static int lineCounter;

	/**
	 * Reset to 0 when mode 2 or 3 starts; it stays 0 if the call stops at a break or startIndex is
	 * already past the end.
	 */
	public static byte textEnded;

	/**
	 * Set to 1 only by mode 2 at its line limit; mode 3 neither resets nor sets it.
	 */
	public static int overflowFlag;

	private static int savedColor;

	static {
		byte table[] = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 1, 1, 2, 2, 2, 1, 1, 2,
				0 };
	}

	/**
	 * Only the first of the eight images is drawn from, as a horizontal strip of 5-pixel glyph
	 * cells.
	 */
	private static Image glyphImages[] = null;

	public static void loadGlyphs(InputStream inputstream) {
		try {
			lineHeight = font.getHeight();
			charWidth = font.getHeight();
			glyphImages = new Image[8];
			for (int i = 0; i < 8; i++) {
				// each image is preceded by its big-endian 16-bit length
				byte glyphData[] = new byte[(short) ((inputstream.read() & 0xff) << 8 | inputstream
						.read() & 0xff)];
				// DataInputStream does not buffer, so wrapping the stream anew for each image
				// consumes only that image's bytes.
				new DataInputStream(inputstream).readFully(glyphData);
				glyphImages[i] = Image.createImage(glyphData, 0, glyphData.length);
			}

			inputstream.close();
		} catch (IOException ioexception) {
			return;
		}
	}

	/**
	 * Clipping to one cell keeps a glyph wider than charWidth from spilling into the next
	 * position.
	 */
	private static void drawWideChar(Graphics g, char ch, int x, int y) {
		g.setClip(x, y, charWidth, lineHeight);
		g.drawChar(ch, x, y, 20);
	}

	private static void drawNarrowChar(Graphics g, char ch, int x, int y) {
		g.setClip(x, y, charWidth, lineHeight);
		g.drawChar(ch, x, y, 20);
	}

	/**
	 * Shifts the strip left so the cell for ch falls under the 5-pixel clip: for 'A' (65), x + (32
	 * - 65) * 5 = x - 165, exposing strip columns 165 to 169, which is cell 33.
	 */
	private static void drawGlyph(Graphics g, char ch, int x, int y) {
		g.setClip(x, y, 5, lineHeight);
		g.drawImage(glyphImages[0], x + (32 - ch) * 5, y, 20);
	}

	/**
	 * Any mode other than 0 to 3 draws nothing but still restores the colour and clip.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor,
			int color, int rightEdge, int mode) {
		char aChar;
		int len, width, wrapIndex;
		width = 0;

		int clipX, clipY, clipWidth, clipHeight;
		int length;
		char[] ch;
		int dstX, dstY, cursorX, cursorY, wordLen, wordStart;

		length = s.length();
		ch = s.toCharArray();
		g.setColor(color);
		// anchor 0 draws from x, 1 centres on x, anything else ends at x. The width is estimated
		// at charWidth+1 for characters above 128 and at the 8-pixel advance for the rest. For
		// "ab" it is 16, so centring moves x left by 8.
		if (anchor > 0) {
			for (int i = 0; i < length; i++)
				if ((aChar = ch[i]) > 128)
					width += charWidth + 1;
				else
					width += 8;

			if (anchor == 1)
				x -= width / 2;
			else
				x -= width;
		}
		dstX = x;
		dstY = y;
		wrapIndex = 0;
		wordStart = -1;
		wordLen = -1;

		savedColor = g.getColor();
		// Saved because each character draw narrows the clip to one cell.
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();

		if (savedColor != 0xffffff)
			g.setColor(savedColor);

		cursorX = dstX;
		cursorY = dstY;
		textLength = len = s.length();
		char[] chars = s.toCharArray();
		switch (mode) {
		case 0:
			// whole text, wrapped at the box edge
			for (int n = 0; n < len; n++) {
				if ((aChar = chars[n]) > 128) {
					// Only wide characters trigger wrapping at rightEdge; narrow ones can run past
					// it.
					if (cursorX > rightEdge - charWidth) {
						cursorY += lineHeight + 2;
						cursorX = dstX;
					}
					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
					continue;
				}
				// A break only moves down from a non-empty line, so in "a\n\nb" the second newline
				// finds cursorX == dstX and b lands directly under a.
				if (aChar == '\n' || aChar == '\t') {
					if (cursorX > dstX)
						cursorY += lineHeight + 2;
					cursorX = dstX;
					continue;
				}
				// Spaces, carriage returns and other control characters are not drawn but still
				// advance 8 pixels, except as below.
				if (aChar > ' ')
					drawNarrowChar(g, aChar, cursorX, cursorY);
				// A space at the start of any line after the first is dropped, so wrapped lines do
				// not begin indented.
				if (cursorX == dstX && aChar == ' ' && cursorY != dstY
						&& aChar != '\r')
					continue;
				cursorX += 8;
			}

			break;

		case 1:
			// one more character revealed on every call
			lineCounter++;
			// With "abc", the first call draws a, the second ab and the third abc; later calls
			// clamp lineCounter back to 3 and keep drawing all three.
			for (int n = 0; n < lineCounter && n < len; n++) {
				if (len <= lineCounter)
					lineCounter = len;

				if ((aChar = chars[n]) > 128) {
					if (cursorX > rightEdge - charWidth) {
						cursorY += lineHeight + 2;
						cursorX = dstX;
					}
					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
					continue;
				}
				if (aChar == '\n' || aChar == '\t') {
					if (cursorX > dstX)
						cursorY += lineHeight + 2;
					cursorX = dstX;
					continue;
				}
				if (aChar > ' ')
					drawNarrowChar(g, aChar, cursorX, cursorY);
				if (cursorX == dstX && aChar == ' ' && cursorY != dstY
						&& aChar != '\r')
					continue;
				cursorX += 8;
			}

			break;

		case 2:
			// from startIndex, stops after the second line break
			lineCounter = 0;
			textEnded = 0;
			overflowFlag = 0;
			// Newlines and tabs get no special handling here: they count as blank narrow
			// characters, so lines end only by wrapping.
			for (int n = startIndex; n < len; n++) {
				if ((aChar = chars[n]) > 128) {
					if (cursorX > rightEdge - charWidth) {
						cursorY += lineHeight + 2;
						cursorX = dstX;
						// The first wrap continues on a second line; the second stops before
						// drawing character n, so at most two lines appear and startIndex =
						// breakIndex resumes from it.
						if (++lineCounter >= 2) {
							overflowFlag = 1;
							breakIndex = n;
							break;
						}
					}
					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
				} else {
					if (aChar > ' ')
						drawNarrowChar(g, aChar, cursorX, cursorY);
					if (cursorX != dstX || aChar != ' '
							|| cursorY == dstY
							|| aChar == '\r')
						cursorX += 8;
				}
				// Drawing the last character, wide or narrow, marks the end of the text.
				if (n == textLength - 1)
					textEnded = 1;
			}

			break;

		case 3:
			// from startIndex, stops after the seventh line break
			lineCounter = 0;
			textEnded = 0;
			for (int n = startIndex; n < len; n++) {
				if ((aChar = chars[n]) > 128) {
					if (cursorX > rightEdge - charWidth) {
						cursorY += lineHeight + 2;
						cursorX = dstX;
						if (++lineCounter >= 7) {
							breakIndex = n;
							break;
						}
					}
					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
				} else {
					if (aChar > ' ')
						drawNarrowChar(g, aChar, cursorX, cursorY);
					if (cursorX != dstX || aChar != ' '
							|| cursorY == dstY
							|| aChar == '\r')
						cursorX += 8;
				}
				// Drawing the last character, wide or narrow, marks the end of the text.
				if (n == textLength - 1)
					textEnded = 1;
			}

			break;

		default:
			break;
		}
		if (savedColor != 0xffffff)
			g.setColor(savedColor);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Lays text out like drawText mode 0, but narrow characters come from the glyph strip and
	 * advance 6 pixels (a 5-pixel cell plus a gap), matching the width estimate.
	 */
	public static void drawTextWithGlyphs(Graphics g, String s, int x, int y,
			int anchor, int color, int rightEdge, int flags) {
		char aChar;
		int len, width, wrapIndex, mode;
		width = 0;

		int clipX, clipY, clipWidth, clipHeight;
		int length;
		char[] ch;
		int dstX, dstY, cursorX, cursorY, wordLen, wordStart;

		length = s.length();
		ch = s.toCharArray();
		g.setColor(color);
		if (anchor > 0) {
			for (int i = 0; i < length; i++)
				if ((aChar = ch[i]) > 128)
					width += charWidth + 1;
				else
					width += 5 + 1;

			if (anchor == 1)
				x -= width / 2;
			else
				x -= width;
		}
		// flags is not used: this method always draws in mode 0
		mode = 0;
		dstX = x;
		dstY = y;
		wrapIndex = 0;
		wordStart = -1;
		wordLen = -1;

		savedColor = g.getColor();
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();

		if (savedColor != 0xffffff)
			g.setColor(savedColor);

		cursorX = dstX;
		cursorY = dstY;
		textLength = len = s.length();
		char[] chars = s.toCharArray();
		switch (mode) {
		case 0:
			for (int n = 0; n < len; n++) {
				if ((aChar = chars[n]) > 128) {
					if (cursorX > rightEdge - charWidth) {
						cursorY += lineHeight + 2;
						cursorX = dstX;
					}
					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
					continue;
				}
				if (aChar == '\n' || aChar == '\t') {
					if (cursorX > dstX)
						cursorY += lineHeight + 2;
					cursorX = dstX;
					continue;
				}
				if (aChar > ' ')
					drawGlyph(g, aChar, cursorX, cursorY);
				if (cursorX == dstX && aChar == ' ' && cursorY != dstY
						&& aChar != '\r')
					continue;
				cursorX += 6;
			}

			break;

		case 1:
			lineCounter++;
			for (int n = 0; n < lineCounter; n++) {
				if (len <= lineCounter)
					lineCounter = len;

				if ((aChar = chars[n]) > 128) {
					if (cursorX > rightEdge - charWidth) {
						cursorY += charWidth;
						cursorX = dstX;
					}
					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
					continue;
				}
				if (aChar == '\n' || aChar == '\t') {
					if (cursorX > dstX)
						cursorY += lineHeight + 2;
					cursorX = dstX;
					continue;
				}
				if (aChar > ' ')
					drawGlyph(g, aChar, cursorX, cursorY);
				if (cursorX == dstX && aChar == ' ' && cursorY != dstY
						&& aChar != '\r')
					continue;
				cursorX += 6;
			}

			break;

		case 2:
			lineCounter = 0;
			textEnded = 0;
			overflowFlag = 0;
			for (int n = startIndex; n < len; n++) {
				if ((aChar = chars[n]) > 128) {
					if (cursorX > rightEdge - charWidth) {
						cursorY += lineHeight + 2;
						cursorX = dstX;
						if (++lineCounter >= 2) {
							overflowFlag = 1;
							breakIndex = n;
							break;
						}
					}
					if (n == textLength - 1)
						textEnded = 1;

					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
				} else {
					if (aChar > ' ')
						drawGlyph(g, aChar, cursorX, cursorY);
					if (cursorX != dstX || aChar != ' '
							|| cursorY == dstY
							|| aChar == '\r')
						cursorX += 6;
				}
			}

			break;

		case 3:
			lineCounter = 0;
			textEnded = 0;
			for (int n = startIndex; n < len; n++) {
				if ((aChar = chars[n]) > 128) {
					if (cursorX > rightEdge - charWidth) {
						cursorY += lineHeight + 2;
						cursorX = dstX;
						if (++lineCounter >= 7) {
							breakIndex = n;
							break;
						}
					}
					if (n == textLength - 1)
						textEnded = 1;

					drawWideChar(g, aChar, cursorX, cursorY);
					cursorX += charWidth + 2;
				} else {
					if (aChar > ' ')
						drawGlyph(g, aChar, cursorX, cursorY);
					if (cursorX != dstX || aChar != ' '
							|| cursorY == dstY
							|| aChar == '\r')
						cursorX += 6;
				}
			}

			break;

		default:
			break;
		}
		if (savedColor != 0xffffff)
			g.setColor(savedColor);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
