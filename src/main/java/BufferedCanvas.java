/*
 * Keeps an off-screen image the size of the canvas. When run on its own thread, it asks for a
 * repaint every repaintDelay milliseconds, and paint copies the image to the top-left corner.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BufferedCanvas extends Canvas implements Runnable {

	public Image buffer;

	public Graphics bufferGraphics;

	public int repaintDelay;

	public BufferedCanvas() {
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
		repaintDelay = 100;
	}

	public void run() {
		while (true) {
			super.repaint();

			try {
				Thread.sleep(repaintDelay);
			} catch (InterruptedException ie) {
			}
		}
	}

	public void paint(Graphics g) {
		getHeight();

		if (bufferGraphics == null)
			bufferGraphics = buffer.getGraphics();
		// Anchor 20 is TOP | LEFT.
		g.drawImage(buffer, 0, 0, 20);
	}
}
