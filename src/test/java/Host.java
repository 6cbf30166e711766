import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs TradeOff in MicroEmulator's headless host, in this JVM, and drives its BoardCanvas as a
 * player does: key presses, hide and show. Results are read from the game's state.
 */
final class Host {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    static final int STAR = 42, POUND = 35;

    static BoardCanvas canvas;

    /** Starts the MIDlet once per JVM and waits for the main menu. */
    static synchronized BoardCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "TradeOff"});
            waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof BoardCanvas);
            canvas = (BoardCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        waitFor("the main menu", () -> canvas.screenIndex >= 0);
        return canvas;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Polls until the check holds, for at most 20 seconds. */
    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!check.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void press(int... keys) {
        for (int k : keys) {
            canvas.keyPressed(k);
            canvas.keyReleased(k);
        }
    }

    /** A private field of BoardCanvas (or of the given class), read by name. */
    static Object get(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String name) {
        return get(BoardCanvas.class, canvas, name);
    }

    static boolean flag(String name) {
        return (Boolean) get(name);
    }

    static String message() {
        return (String) get("message");
    }

    /** The state of SoundPlayer's media player, or 0 when it was not created. */
    static int music() {
        Object p = get(SoundPlayer.class, null, "player");
        return p == null ? 0 : ((javax.microedition.media.Player) p).getState();
    }

    /** Gives a square an owner (-1 none, 0 human, 1 AI) and a level, as play would leave it. */
    static void owns(int owner, int site, int level) {
        Board.sites[site].owner = (byte) owner;
        Board.sites[site].level = (byte) level;
    }

    static boolean dialog() {
        return canvas.modalOpen || flag("buyPrompt") || flag("buildMode") || flag("choicePending");
    }

    /** Back to the main menu with a fresh game, the way the game-over screen leads there. */
    static void toMenu() {
        if (canvas.screenIndex == 2) {
            waitFor("a quiet board", () -> dialog() || canvas.canRoll || canvas.gameOver);
            canvas.modalOpen = false;
            canvas.gameOver = true;
            // As after a real game over, the loop is idle before the key resets the game.
            final long idle = System.currentTimeMillis() + 50;
            waitFor("the loop to idle", () -> System.currentTimeMillis() > idle);
            press(RSOFT);
        } else if (canvas.screenIndex == 1 || canvas.paintHelp || flag("paintCredits")) {
            press(RSOFT);
        }
        canvas.mainMenuIdx = 1;
    }

    /**
     * From the main menu: a new game for the given name in target (0) or timed (1) mode, up to
     * the intro message. Letters are picked on the 26-letter grid as a player does.
     */
    static void setUp(String name, int mode) {
        toMenu();
        press(FIRE);
        if (canvas.gamemode != mode) {
            press(DOWN);
        }
        press(FIRE, POUND);
        for (int i = 0; i < name.length(); i++) {
            int target = name.charAt(i) - 'A';
            while ((Byte) get("nameCharIdx") != target) {
                press(RIGHT);
            }
            press(FIRE);
        }
        press(LSOFT);
    }

    /** setUp, then starts the game and closes the intro message. */
    static void newGame(String name) {
        setUp(name, 0);
        press(FIRE);
        waitFor("the intro", () -> canvas.screenIndex == 2 && canvas.modalOpen);
        press(LSOFT);
    }

    /** A new cheat-mode game, so that digits force the dice. */
    static void newGame() {
        newGame("YHWH");
    }

    /** The human rolls the forced value and walks; waits for the square's dialog. */
    static void roll(int value) {
        final Player h = canvas.humanPlayer;
        final int to = (h.position + value) % 20;
        waitFor("the human's turn", () -> canvas.canRoll && !dialog());
        press(48 + value, FIRE);
        waitFor("the walk to " + to, () -> h.position == to && canvas.turnEnded && dialog());
    }

    /** Closes the human's dialog and waits until the AI's turn has shown its message. */
    static void aiTurn() {
        aiTurn(LSOFT);
    }

    /** The same, closing the dialog with the given key. */
    static void aiTurn(int key) {
        final int from = canvas.aiPlayer.position;
        press(key);
        waitFor("the AI's move", () -> canvas.currentIndex == 1 && canvas.aiPlayer.position != from
                && canvas.turnEnded && dialog());
    }
}
