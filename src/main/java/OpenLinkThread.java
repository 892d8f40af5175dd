/*
 * Asks the platform, on its own thread, to open a web page through owner.coffee, then ends the
 * application whether or not that succeeds.
 */
import javax.microedition.io.ConnectionNotFoundException;

final class OpenLinkThread extends Thread {
	private final GameCanvas owner;

	OpenLinkThread(GameCanvas canvas) {
		this.owner = canvas;
	}

	public final void run() {
		try {
			this.owner.coffee.platformRequest("http://games.example");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		} finally {
			this.owner.coffee.destroyApp(true);
		}
	}
}
