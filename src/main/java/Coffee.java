import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Coffee extends MIDlet {

	private GameCanvas screen;

	public short repaintDelays[] = { 140, 120, 100, 90, 75 };

	private boolean started;

	private LogoCanvas splash;

	private Display display;

	public Coffee() {
		screen = new GameCanvas(this);
		display = Display.getDisplay(this);
	}

	public void startApp() {
		if (!this.started) {
			this.splash = new LogoCanvas(this);
			this.display.setCurrent(this.splash);
			// Blocks startApp, calling the splash's run until the static LogoCanvas.splashRunning
			// flag is cleared; only then is the game canvas set up.
			while (LogoCanvas.splashRunning)
				this.splash.run();

			KeyMapper.reset(0);

			screen.setFullScreenMode(true);

			// replace the back buffer with a fixed 240x320 image
			screen.buffer = null;
			// The back buffer is sized to 240x320 whatever the real display reports, so later
			// drawing can assume those bounds.
			screen.buffer = Image.createImage(240, 320);
			screen.bufferGraphics = screen.buffer.getGraphics();

			screen.setSize(240, 320);

			display.setCurrent(screen);
			// Set last so a later startApp after a pause leaves the existing canvas and buffer as
			// they are.
			this.started = true;
		}
	}

	public void pauseApp() {
		this.screen.hideNotify();
	}

	public void destroyApp(boolean flag) {
		this.notifyDestroyed();
	}
}
