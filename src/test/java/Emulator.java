import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator's Headless application inside the test JVM (java.awt.headless, record
 * stores in memory, the resizable device at 240x320), so that tests use the emulator's Image,
 * Graphics and RecordStore exactly as the game does. With no MIDlet class the emulator starts its
 * own launcher, which is enough for RecordStore and Image.
 */
final class Emulator {

    private static boolean booted;

    static synchronized void boot(final String midlet) throws InterruptedException {
        if (booted)
            return;
        booted = true;
        System.setProperty("java.awt.headless", "true");
        final String[] args = midlet == null
                ? new String[] {"--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320"}
                : new String[] {"--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                        "--appclassloader", "system", midlet};
        // startApp of the game blocks until the sound prompt is answered, so the emulator runs on
        // a thread of its own.
        Thread t = new Thread() {
            public void run() {
                Headless.main(args);
            }
        };
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        if (MIDletBridge.getCurrentMIDlet() == null)
            throw new IllegalStateException("MicroEmulator started no MIDlet");
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }
}
