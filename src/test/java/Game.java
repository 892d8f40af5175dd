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

    /** From the program's start: main menu, new game (sub list row 1, yes), loading, the whole opening tutorial, to the city map (screenId 12). */
    static GameCanvas newGame() throws InterruptedException {
        menu();
        key(FIRE);
        if (canvas.subCursor == 0)
            key(DOWN);
        keys(FIRE, FIRE);
        loading();
        return tutorial();
    }

    /** Waits for the loading screen (screenId 100) and confirms it until the next scene shows. */
    static void loading() throws InterruptedException {
        waitFor("the loading screen", () -> canvas.screenId == 100);
        while (canvas.screenId == 100)
            key(FIRE);
    }

    /** Plays the opening tutorial (screenId 10) from its current line to the city map: confirm pages, each prompt gets its key. */
    static GameCanvas tutorial() throws InterruptedException {
        while (canvas.screenId == 10) {
            if (canvas.drawMode != 1) {
                key(FIRE);
                continue;
            }
            switch (canvas.level) {
                case 52: keys(LEFT, UP, FIRE); break; // map cursor from place 6 to place 0
                case 60: key(42); break;
                case 64: keys(DOWN, RIGHT, FIRE); break; // map cursor from place 0 to place 6
                case 67: case 70: keys(RIGHT, FIRE); break; // rest tab, then training tab
                case 69: case 73: key(RSK); break;
                default: key(FIRE);
            }
        }
        loading();
        waitFor("the city map", () -> canvas.screenId == 12);
        return canvas;
    }

    /** From the city map, the in-game menu's "return to main menu" (RSK, 4, yes) and the loading screen, to the main menu. */
    static GameCanvas toMainMenu() throws InterruptedException {
        keys(RSK, 52, FIRE);
        loading();
        waitFor("the main menu", () -> canvas.screenId == 2);
        return canvas;
    }

    /** Main menu row 0, sub list row 0 "continue", yes: loadGameData reads the save, then the loading screen to the scene it names. */
    static GameCanvas continueGame() throws InterruptedException {
        keys(FIRE, FIRE, FIRE);
        loading();
        return canvas;
    }

    /** Begins at a chosen state from the city map (a new game to the map first, if none runs): setup sets fields (resume on the map unless it changes battleSubState/resultCode), the game's own save saveGameData(2), back to the main menu, and Continue. */
    static GameCanvas continueFrom(java.util.function.Consumer<GameCanvas> setup) throws Exception {
        if (canvas == null)
            newGame();
        canvas.battleSubState = -100;
        canvas.resultCode = 0;
        setup.accept(canvas);
        java.lang.reflect.Method save = GameCanvas.class.getDeclaredMethod("saveGameData", int.class);
        save.setAccessible(true);
        save.invoke(canvas, 2);
        toMainMenu();
        return continueGame();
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

    /** Reads a field of the canvas by name, private ones too (a mini-game object, bonusTable, ...). */
    @SuppressWarnings("unchecked")
    static <T> T field(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** Sets a field of the canvas by name, private ones too. */
    static void setField(String name, Object value) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** Waits for a condition with the game's frames five times as fast (a repaint every 15 ms, not 75), e.g. to the end of a 600-tick round. */
    static void fastForward(String what, BooleanSupplier condition) throws InterruptedException {
        int delay = canvas.repaintDelay;
        canvas.repaintDelay = 15;
        try {
            long end = System.currentTimeMillis() + 90000;
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } finally {
            canvas.repaintDelay = delay;
        }
    }

    /** Pauses the MIDlet as the emulator does when its window is minimised. */
    static void pause() {
        MIDletBridge.getMIDletAccess(Emulator.midlet()).pauseApp();
    }

    /** Presses a key and keeps it held until release(code). */
    static void hold(int code) {
        access().keyPressed(code);
    }

    static void release(int code) throws InterruptedException {
        access().keyReleased(code);
        Thread.sleep(200);
    }
}
