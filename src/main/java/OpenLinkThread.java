import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

final class OpenLinkThread extends Thread {
	private final GameCanvas owner;

	OpenLinkThread(GameCanvas canvas) {
		this.owner = canvas;
	}

	/**
	 * Asks the platform to open the link, then always closes the app, even if the request fails.
	 */
	public final void run() {
		try {
			((MIDlet) this.owner.coffee).platformRequest("http://games.example");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		} finally {
			this.owner.coffee.destroyApp(true);
		}
	}
}
