/*
 * Checks the screens around a game through the shared headless canvas: splash, main-menu movement,
 * the sound toggle, help, credits, setup of name, target and timer, pausing with RSOFT, and hide
 * and show notifications. Most tests start from Host.toMenu, Host.setUp or Host.newGame, so they
 * do not depend on where the previous test left the canvas. Music is read through Host.music,
 * which gives the media player's state.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The screens around a game: start, menu, sound, help, credits, setup, pause and hide.
 */
public class MenuTest {

    static BoardCanvas c;

    @BeforeClass
    public static void start() {
        c = Host.start();
    }

    @Test
    public void startShowsTheSplashFramesThenTheMenu() {
        // start() waited for the run loop to leave the splash (screenIndex -1).
        assertTrue(c.screenIndex >= 0);
        // Once the menu shows, every splash frame has been shown, and the board and players were
        // already created during start-up.
        assertEquals(c.splashCount, c.splashIndex);
        assertNotNull(Board.sites);
        assertNotNull(c.humanPlayer);
    }

    @Test
    public void menuSelectionMovesAndWraps() {
        Host.toMenu();
        // toMenu leaves item 1 selected. UP wraps to the last item, 5, and DOWN wraps back to 1.
        Host.press(Host.UP);
        assertEquals(5, c.mainMenuIdx);
        Host.press(Host.DOWN);
        assertEquals(1, c.mainMenuIdx);
        // The '8' and '2' keys (56, 50) act like DOWN and UP: two downs from 1 reach 3, and one up
        // gives 2.
        Host.press(56, 56);
        assertEquals(3, c.mainMenuIdx);
        Host.press(50);
        assertEquals(2, c.mainMenuIdx);
        // Item 1 opens the setup screen, screenIndex 1.
        Host.press(Host.UP, Host.FIRE);
        assertEquals(1, c.screenIndex);
    }

    @Test
    public void soundOffKeepsTheMusicFromStarting() {
        Host.toMenu();
        // Item 2 toggles sound. The second toggle below turns it back on.
        Host.press(Host.DOWN, Host.FIRE);
        assertFalse(c.audio);
        Host.setUp("ABC", 0);
        Host.press(Host.FIRE);
        assertEquals(2, c.screenIndex);
        // With sound off, the media player is either never created (0) or not started.
        assertTrue(Host.music() != Player.STARTED);

        Host.toMenu();
        Host.press(Host.DOWN, Host.FIRE);
        assertTrue(c.audio);
        Host.setUp("ABC", 0);
        Host.press(Host.FIRE);
        assertEquals(Player.STARTED, Host.music());
    }

    @Test
    public void helpScrollsAndCloses() {
        Host.toMenu();
        Host.press(Host.DOWN, Host.DOWN, Host.FIRE);
        assertTrue(c.paintHelp);
        // Help opens at offset 20. Each DOWN subtracts 13 and each UP adds 13: 20 − 26 = −6, then
        // −6 + 13 = 7.
        assertEquals(20, c.helpScroll);
        Host.press(Host.DOWN, Host.DOWN);
        assertEquals(-6, c.helpScroll);
        Host.press(Host.UP);
        assertEquals(7, c.helpScroll);
        for (int i = 0; i < 20; i++) {
            Host.press(Host.DOWN);
        }
        // Twenty more DOWNs would go far past the end, but the offset stops at −110.
        assertEquals(-110, c.helpScroll);
        Host.press(56);
        assertEquals(-110, c.helpScroll);
        Host.press(Host.RSOFT);
        assertFalse(c.paintHelp);
        assertEquals(0, c.screenIndex);
    }

    @Test
    public void creditsShowAndClose() {
        Host.toMenu();
        // From item 1, two UPs go 1 → 5 → 4, which shows the credits. DOWN does not move the
        // selection while they are shown.
        Host.press(Host.UP, Host.UP, Host.FIRE);
        assertTrue(Host.flag("paintCredits"));
        Host.press(Host.DOWN);
        assertEquals(4, c.mainMenuIdx);
        Host.press(Host.RSOFT);
        assertFalse(Host.flag("paintCredits"));
        assertEquals(0, c.screenIndex);
    }

    @Test
    public void setupPicksNameAndTargetThenStarts() {
        Host.toMenu();
        Host.press(Host.FIRE);
        assertEquals(1, c.screenIndex);
        Host.press(Host.DOWN, Host.UP);
        // DOWN and then UP return the mode to target mode, 0.
        assertEquals(0, c.gamemode);
        Host.press(Host.FIRE);
        assertTrue(c.editingName);
        char first = (char) ('A' + (Byte) Host.get("nameCharIdx"));
        Host.press(Host.POUND, Host.FIRE, Host.LEFT, Host.FIRE, Host.DOWN, Host.FIRE, Host.RIGHT, Host.FIRE, Host.FIRE);
        // On the 26-letter grid, LEFT moves −1 (+25 mod 26), DOWN +13 and RIGHT +1, so the
        // expected name is built from the first letter.
        String name = "" + first + (char) ((first - 'A' + 25) % 26 + 'A') + (char) ((first - 'A' + 38) % 26 + 'A')
                + (char) ((first - 'A' + 39) % 26 + 'A');
        assertEquals(name, Host.get("name"));
        Host.press(Host.LSOFT);
        assertFalse(c.editingName);
        assertEquals(100000, c.targetAmount);
        for (int i = 0; i < 12; i++) {
            Host.press(Host.RIGHT);
        }
        // The target moves in steps of 10000 and stops at 190000, although 12 steps from 100000
        // would reach 220000.
        assertEquals(190000, c.targetAmount);
        for (int i = 0; i < 12; i++) {
            Host.press(Host.LEFT);
        }
        // Going down, it stops at 80000.
        assertEquals(80000, c.targetAmount);
        Host.press(Host.FIRE);
        assertEquals(2, c.screenIndex);
        assertTrue(c.modalOpen);
        assertEquals(name, c.humanPlayer.name);
        assertEquals(20000, c.humanPlayer.money);
        assertEquals(20000, c.aiPlayer.money);
        assertEquals(Player.STARTED, Host.music());
        Host.press(Host.LSOFT);
        // Closing the intro gives the human the first roll.
        assertTrue(c.canRoll);
    }

    @Test
    public void timedSetupRunsFrom5To180Minutes() {
        Host.setUp("ABC", 1);
        // The clock reads minutes and seconds left, so the 5-minute minimum shows 4 minutes (with
        // 59 seconds).
        assertEquals(4, BoardCanvas.getMinutes());
        Host.press(Host.LEFT);
        assertEquals(4, BoardCanvas.getMinutes());
        for (int i = 0; i < 40; i++) {
            Host.press(Host.RIGHT);
        }
        // Forty steps go past the limit, and the clock stops at 180 minutes, shown as 179.
        assertEquals(179, BoardCanvas.getMinutes());
        Host.press(Host.FIRE);
        assertEquals(2, BoardCanvas.getHours());
        assertEquals(59, BoardCanvas.getMinutes());
        // Starting the game splits 179 minutes into 2 hours and 59. Timed mode sets the target to
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, c.targetAmount);
    }

    @Test
    public void pauseAndContinue() {
        Host.newGame();
        // RSOFT in play pauses, opens the menu on item 0 and stops the music. FIRE on item 0
        // continues the same game.
        Host.press(Host.RSOFT);
        assertEquals(0, c.screenIndex);
        assertEquals(0, c.mainMenuIdx);
        assertTrue(BoardCanvas.paused);
        assertTrue(Host.music() != Player.STARTED);
        Host.press(Host.FIRE);
        assertEquals(2, c.screenIndex);
        assertFalse(BoardCanvas.paused);
        assertEquals(Player.STARTED, Host.music());
        assertTrue(c.canRoll);
    }

    @Test
    public void hideAndShowWaitForFire() {
        Host.newGame();
        c.hideNotify();
        assertTrue(BoardCanvas.paused);
        assertTrue(Host.music() != Player.STARTED);
        ((TradeOff) MIDletBridge.getCurrentMIDlet()).pauseApp();
        // After hideNotify and the MIDlet's pauseApp, the splash stays up on showNotify until FIRE
        // is pressed; LSOFT does not close it. FIRE also clears the suspended flag and starts the
        // music again.
        assertTrue(Host.flag("showingSplash"));
        c.showNotify();
        Host.press(Host.LSOFT);
        assertTrue(Host.flag("showingSplash"));
        Host.press(Host.FIRE);
        assertFalse(Host.flag("showingSplash"));
        assertFalse(Host.flag("suspended"));
        assertEquals(Player.STARTED, Host.music());
    }
}
