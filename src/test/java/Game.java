import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Plays Coffee in the headless emulator as a user does: keys go through the emulator's display
 * (the same path as the phone's keypad), and the test waits for the canvas to reach a state.
 */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static GameCanvas canvas;

    /** Boots Coffee, answers the sound prompt with "off" and waits for the title screen. */
    static GameCanvas start() throws InterruptedException {
        Emulator.boot("Coffee");
        waitFor("the logo", () -> display().getCurrent() instanceof LogoCanvas);
        key(RSK);
        waitFor("the game canvas", () -> display().getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) display().getCurrent();
        waitFor("the title", () -> canvas.screenId == 1);
        return canvas;
    }

    /** From the title, a key opens the main menu. */
    static GameCanvas menu() throws InterruptedException {
        start();
        key(FIRE);
        waitFor("the main menu", () -> canvas.screenId == 2);
        return canvas;
    }

    static Display display() {
        return Display.getDisplay(Emulator.midlet());
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(Emulator.midlet()).getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    static void key(int code) throws InterruptedException {
        access().keyPressed(code);
        Thread.sleep(60);
        access().keyReleased(code);
        Thread.sleep(200);
    }

    static void keys(int... codes) throws InterruptedException {
        for (int code : codes)
            key(code);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Taps the screen at (x, y) through the emulator's display, as a finger on a touch screen. */
    static void tap(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        Thread.sleep(60);
        access().pointerReleased(x, y);
        Thread.sleep(200);
    }

    /** Reads a field of the canvas by name, private ones too; numbers come back as int. */
    static int intField(String name) {
        return ((Number) field(name)).intValue();
    }

    static Object field(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses the MIDlet as the emulator does when its window is minimised. */
    static void pause() {
        MIDletBridge.getMIDletAccess(Emulator.midlet()).pauseApp();
    }
}
