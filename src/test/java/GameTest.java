/*
 * Plays whole turns in the headless emulator through Host and then reads the game's fields to
 * check walking and wrapping, map scrolling, buying and building, rent, upgrades, jail, loans, tax
 * and theft, choice squares, the AI's turn, the end of a game, the status ticker, the cheat keys
 * and what paint draws. All tests share one canvas, and game state carries over between them, so
 * each test begins with Host.newGame. That call returns to the menu and starts a fresh target-mode
 * game under the cheat name. Tests then set Player or site fields directly and press keys. Where
 * the game loop moves on by itself, they poll with Host.waitFor.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job of a game in play, each from a new game with the cheat name, so digits force
 * the dice for both players.
 */
public class GameTest {

    /**
     * The canvas is shared by every test here. It keeps its state from the previous test, which is
     * why each test resets it first.
     */
    static BoardCanvas c;

    @BeforeClass
    public static void start() {
        // Host.start launches the MIDlet only on its first call in this JVM, so other test classes
        // get this same canvas.
        c = Host.start();
    }

    @Test
    public void rollWalksSquareBySquareAndWrapsAt20() {
        Host.newGame();
        // Starting at 18 and forcing a 4 makes the walk cross the board's end: (18 + 4) % 20 = 2.
        c.humanPlayer.position = 18;
        // 52 is the '4' key, which forces the roll. The key handler sets rolling before FIRE
        // returns, so it can be asserted at once.
        Host.press(52, Host.FIRE);
        assertTrue(c.rolling);
        // The walk is animated by the game loop, so the test polls until the turn has ended and
        // square 2's dialog is open.
        Host.waitFor("the walk", () -> c.turnEnded && Host.dialog());
        assertEquals(2, c.humanPlayer.position);
        // Square 2 takes a random theft (see incomeTaxAndTheft), so cash plus the theft total
        // still adds up to the starting 20000.
        assertEquals(20000, c.humanPlayer.theft + c.humanPlayer.money);
    }

    @Test
    public void movementModeTogglesSlowWalking() {
        Host.newGame();
        // 48 is the '0' key. It opens the info overlay and turns fast movement off.
        Host.press(48);
        assertTrue(Host.flag("infoShown"));
        assertFalse(Host.flag("fastMove"));
        // FIRE does not start a roll while the overlay is shown.
        Host.press(Host.FIRE);
        assertFalse(c.rolling);
        Host.press(Host.LSOFT);
        assertFalse(Host.flag("infoShown"));
        Host.roll(2);
        // With fast movement off, the walk's horizontal step reads 4.
        assertEquals(4, Host.get("stepX"));
        Host.press(Host.LSOFT);
        Host.aiTurn();
        // Once the AI's turn is done, its dialog is closed, '0' toggles the mode back and LSOFT
        // closes the overlay again.
        Host.press(Host.LSOFT, 48, Host.LSOFT);
        assertTrue(Host.flag("fastMove"));
    }

    @Test
    public void arrowsScrollTheMapWhileWaitingToRoll() throws Exception {
        Host.newGame();
        int x = Board.originX, y = Board.originY;
        c.keyPressed(Host.RIGHT);
        // Holding RIGHT scrolls on every loop frame with no further key events, moving originX
        // down. The test waits until it has gone at least 10 pixels.
        Host.waitFor("scrolling", () -> Board.originX <= x - 10);
        c.keyReleased(Host.RIGHT);
        Thread.sleep(50);
        // Read 50 ms after release and again 100 ms later, the origin must be unchanged, which
        // shows that releasing the key stops the scroll.
        int stopped = Board.originX;
        Thread.sleep(100);
        assertEquals(stopped, Board.originX);
        // Scrolling moves in steps of 5 pixels, so the distance travelled is a multiple of 5.
        assertEquals(0, (x - stopped) % 5);
        assertEquals(y, Board.originY);
        // The roll centres the view on the player again.
        Host.press(49, Host.FIRE);
        // The press of '1' and FIRE above starts a roll that recentres the view on the player,
        // which puts originX back at 80.
        assertEquals(80, Board.originX);
    }

    @Test
    public void buyASiteAndBuild() {
        Host.newGame();
        // Square 4 is an unowned site. A forced 4 from square 0 lands on it and opens the buy
        // prompt.
        Host.roll(4);
        assertTrue(Host.flag("buyPrompt"));
        Host.press(Host.LSOFT);
        assertTrue(c.buildPrompt);
        // The arrows move the building choice. This sequence ends on level 2, a hotel, and LSOFT
        // builds it.
        Host.press(Host.RIGHT, Host.RIGHT, Host.LEFT, Host.LSOFT);
        Site s = Board.sites[4];
        assertEquals(0, s.owner);
        assertEquals(2, s.level);
        // The site costs 2000 and the hotel 8000, leaving 20000 − 2000 − 8000 = 10000.
        // propertyValue counts both: 2000 + 8000 = 10000.
        assertEquals(20000 - 2000 - 8000, c.humanPlayer.money);
        assertEquals(10000, c.humanPlayer.propertyValue);
        assertEquals(1, c.humanPlayer.hotels);
        assertEquals("You have built a hotel!", Host.message());
    }

    @Test
    public void rentGoesFromPayerToOwner() {
        Host.newGame();
        // The AI owns square 4 at level 3. Landing there charges its 7000 rent at once, with no
        // prompt, and the amount is recorded in both players' statistics.
        Host.owns(1, 4, 3);
        Host.roll(4);
        assertEquals(20000 - 7000, c.humanPlayer.money);
        assertEquals(20000 + 7000, c.aiPlayer.money);
        assertEquals(7000, c.humanPlayer.rentPaid);
        assertEquals(7000, c.aiPlayer.rentalIncome);
        // A bare owned site earns 1000.
        Host.owns(1, 8, 0);
        // Square 8 was just made a bare AI site. The AI's turn and its dialog must finish before
        // the human rolls 4 again from square 4 to reach it.
        Host.aiTurn();
        Host.press(Host.LSOFT);
        Host.roll(4);
        // A bare site adds 1000 more rent: 7000 + 1000 = 8000.
        assertEquals(8000, c.humanPlayer.rentPaid);
    }

    @Test
    public void upgradeOwnBuilding() {
        Host.newGame();
        // The human already owns square 4 at level 3, which is counted in clubs. Landing there
        // offers an upgrade instead of a purchase.
        Host.owns(0, 4, 3);
        c.humanPlayer.clubs = 1;
        Host.roll(4);
        assertTrue(Host.flag("buyPrompt"));
        Host.press(Host.LSOFT);
        assertEquals(4, Board.sites[4].level);
        assertEquals(20000 - 3000, c.humanPlayer.money);
        // Host.owns sets only the site and not propertyValue, which started at 0, so propertyValue
        // holds just the 3000 upgrade.
        assertEquals(3000, c.humanPlayer.propertyValue);
        assertEquals(0, c.humanPlayer.clubs);
        // The upgrade moves the building from the club count to the resort count.
        assertEquals(1, c.humanPlayer.resorts);
    }

    @Test
    public void jailLocksTwoTurns() {
        Host.newGame();
        // Under forced dice the AI also walks 3 and reaches jail. This card is then used up there
        // instead of locking the AI.
        c.aiPlayer.jailFreeCard = true;
        Host.roll(3);
        // Square 3 is jail. RSOFT declines bail, which locks the human for two turns.
        Host.press(Host.RSOFT);
        assertTrue(c.humanPlayer.locked);
        assertEquals(2, c.humanPlayer.lockTurns);
        Host.aiTurn();
        assertFalse(c.aiPlayer.jailFreeCard);
        Host.press(Host.LSOFT);
        // After the AI's dialog closes, the game loop hands the turn back to the human.
        Host.waitFor("the human's turn", () -> c.canRoll);
        // The locked turn takes no EMI from the AI, whose turn came before.
        c.aiPlayer.hasPersonalLoan = true;
        c.aiPlayer.personalLoanEmi = 224;
        c.aiPlayer.personalLoanTurns = 5;
        int aiMoney = c.aiPlayer.money;
        // FIRE on a locked turn spends one lock turn and shows a message. It does not roll or
        // move.
        Host.press(Host.FIRE);
        assertEquals("Your turn has been locked!", Host.message());
        assertEquals(1, c.humanPlayer.lockTurns);
        // The AI's instalment count stays at 5, so no EMI was taken from it on this turn.
        assertEquals(5, c.aiPlayer.personalLoanTurns);
        assertEquals(aiMoney, c.aiPlayer.money);
        assertFalse(c.rolling);
        assertEquals(3, c.humanPlayer.position);
    }

    @Test
    public void personalLoanAndItsEmiAtTheNextRoll() {
        Host.newGame();
        // From square 10, a roll of 2 reaches square 12, the personal loan square.
        c.humanPlayer.position = 10;
        Host.roll(2);
        Host.press(Host.LSOFT);
        assertTrue(c.humanPlayer.hasPersonalLoan);
        // The loan adds 2000 cash and is repaid in 10 instalments of 224, which is 2240 in all.
        assertEquals(22000, c.humanPlayer.money);
        assertEquals(2000, c.humanPlayer.loan);
        assertEquals(224, c.humanPlayer.personalLoanEmi);
        assertEquals(10, c.humanPlayer.personalLoanTurns);
        Host.aiTurn();
        Host.press(Host.LSOFT);
        Host.roll(4);
        // The next roll first takes one instalment: turns go from 10 to 9 and 224 leaves the cash.
        // Theft is added back as in the first test.
        assertEquals(9, c.humanPlayer.personalLoanTurns);
        assertEquals(22000 - 224, c.humanPlayer.money + c.humanPlayer.theft);
    }

    @Test
    public void incomeTaxAndTheft() {
        Host.newGame();
        Host.roll(2);
        int theft = c.humanPlayer.theft;
        // The theft is random, between 1250 and 2499, and it is taken straight from cash.
        assertTrue(theft >= 1250 && theft < 2500);
        assertEquals(20000 - theft, c.humanPlayer.money);
        Host.aiTurn();
        Host.press(Host.LSOFT);
        // From square 2, a 3 reaches square 5, the income tax square.
        Host.roll(3);
        int cash = 20000 - theft;
        // Tax is a tenth of cash by integer division. For example, a theft of 1500 leaves 18500,
        // which gives 1850 in tax and 16650 left.
        assertEquals(cash / 10, c.humanPlayer.tax);
        assertEquals(cash - cash / 10, c.humanPlayer.money);
    }

    @Test
    public void choiceSquaresGiveAnExtraTurnOrACard() {
        Host.newGame();
        // Square 1 is a choice square. The choice waits for a digit key.
        Host.roll(1);
        assertTrue(Host.flag("choicePending"));
        // '1' picks an extra turn. After LSOFT closes its message, the human may roll again while
        // the AI has not moved.
        Host.press(49, Host.LSOFT);
        assertTrue(c.canRoll);
        // From square 1, an 8 reaches square 9, where the bonus prompt appears and '2' picks the
        // jail-free card.
        Host.roll(8);
        assertEquals(0, c.aiPlayer.position);
        assertTrue(c.bonusPrompt);
        Host.press(50);
        assertTrue(c.humanPlayer.jailFreeCard);
        assertEquals("You got Jail free card!", Host.message());
    }

    @Test
    public void saleRaisesMoneyForASite() {
        Host.newGame();
        // The human owns square 4 with a house and a bare square 8, and has only 1000 cash, so
        // accepting square 6 opens the sale screen.
        Host.owns(0, 4, 1);
        Host.owns(0, 8, 0);
        c.humanPlayer.houses = 1;
        c.humanPlayer.propertyValue = 10000;
        c.humanPlayer.money = 1000;
        Host.roll(6);
        Host.press(Host.LSOFT);
        assertTrue(c.sellPrompt);
        Host.press(Host.RIGHT);
        // The sale list moves over the human's sites. A site sells for 80% of what it cost: bare
        // square 8 gives 0.8 × 2000 = 1600.
        assertEquals(1, c.selectedSite);
        assertEquals(1600, c.buildingWorth);
        Host.press(Host.LEFT);
        // Square 4 with its house gives 0.8 × (2000 + 6000) = 6400.
        assertEquals(6400, c.buildingWorth);
        Host.press(Host.LSOFT);
        // 1000 + 6400 = 7400. The sold site loses its owner, level and house, and 8000 comes off
        // the 10000 property value.
        assertEquals(7400, c.humanPlayer.money);
        assertEquals(-1, Board.sites[4].owner);
        assertEquals(0, Board.sites[4].level);
        assertEquals(0, c.humanPlayer.houses);
        assertEquals(2000, c.humanPlayer.propertyValue);
        // Leaving the sale screen brings back the buy prompt for square 6.
        Host.press(Host.RSOFT);
        assertTrue(Host.flag("buyPrompt"));

        // A sale left on the second site is cancelled; the next sale, with one site, starts at it.
        Host.newGame();
        Host.owns(0, 4, 0);
        Host.owns(0, 8, 0);
        c.humanPlayer.money = 1000;
        Host.roll(6);
        // This sale is left with square 8 selected, then abandoned by starting another game.
        Host.press(Host.LSOFT, Host.RIGHT, Host.RSOFT);
        Host.newGame();
        Host.owns(0, 8, 0);
        c.humanPlayer.money = 1000;
        Host.roll(6);
        Host.press(Host.LSOFT);
        // With square 8 the only site, the new sale starts at index 0 and shows its 1600 worth,
        // not the index selected before.
        assertEquals(0, c.selectedSite);
        assertEquals(1600, c.buildingWorth);
    }

    @Test
    public void aiTakesItsTurnAfterTheHuman() {
        Host.newGame();
        Host.roll(5);
        Host.aiTurn();
        // Under forced dice the AI also rolls 5, moving from 0 to 5 after the human's dialog
        // closes.
        assertEquals(5, c.aiPlayer.position);
        assertTrue(Host.message().startsWith("AI"));
        Host.press(Host.LSOFT);
        // The human may roll again only after the AI's message is closed.
        Host.waitFor("the human's turn", () -> c.canRoll && !Host.dialog());
        assertEquals(1, c.currentIndex);
    }

    @Test
    public void reachingTheTargetEndsTheGameAndReturnsToTheMenu() {
        Host.newGame();
        // The game loop checks the 100000 target on its own, with no key press needed.
        c.humanPlayer.money = 100000;
        Host.waitFor("game over", () -> c.gameOver);
        assertTrue(Host.flag("playerWon"));
        // RSOFT on the game-over screen returns to the main menu and resets the game.
        Host.press(Host.RSOFT);
        assertEquals(0, c.screenIndex);
        assertEquals(1, c.mainMenuIdx);
        assertFalse(c.continuePossible);
        assertFalse(c.gameOver);
        assertEquals(20000, c.humanPlayer.money);
        // Cash and site ownership are back at their starting values, and there is no game to
        // continue.
        assertEquals(-1, Board.sites[4].owner);
    }

    @Test
    public void statusTickerScrollsBothPlayers() {
        Host.newGame();
        // statusX is the ticker's x offset, which the loop keeps lowering as the text scrolls.
        int x = (Integer) Host.get("statusX");
        Host.waitFor("the ticker", () -> (Integer) Host.get("statusX") <= x - 4);
        assertTrue(((String) Host.get("status")).indexOf("AI's property value: $0") >= 0);
        Host.roll(4);
        // The ticker names each player with their property value.
        assertTrue(((String) Host.get("status")).indexOf("YHWH's property value: $0") >= 0);
        Host.press(Host.LSOFT, Host.RSOFT);
        Host.aiTurn();
        // After the human buys square 4 and declines to build, the ticker shows 2000 once the AI's
        // turn has run.
        assertTrue(((String) Host.get("status")).indexOf("YHWH's property value: $2000") >= 0);
    }

    @Test
    public void cheatKeysForceDiceAndChangeMoney() {
        Host.newGame();
        // Under the cheat name, keys 7, 9, 9, *, *, *, # change both players' cash. The asserts
        // check the net effect of the whole sequence.
        Host.press(55, 57, 57, Host.STAR, Host.STAR, Host.STAR, Host.POUND);
        assertEquals(20000 + 500 - 1500, c.humanPlayer.money);
        assertEquals(20000 + 1000 - 500, c.aiPlayer.money);
        Host.roll(3);
        Host.press(Host.RSOFT, Host.LSOFT);
        Host.aiTurn();
        // The forced 3 also moves the AI to square 3.
        assertEquals(3, c.aiPlayer.position);

        // Under a name other than the cheat name, the same keys leave both players' cash
        // unchanged.
        Host.newGame("YOU");
        Host.press(55, 57, Host.STAR);
        assertEquals(20000, c.humanPlayer.money);
        assertEquals(20000, c.aiPlayer.money);
    }

    /** True when each colour is somewhere on the screen that paint draws. */
    static boolean shows(int... colours) {
        // Paints one frame off-screen at the 240×320 screen size, then scans all its pixels for
        // each colour.
        Image screen = Image.createImage(240, 320);
        c.paint(screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < colours.length; i++) {
            boolean found = false;
            for (int p = 0; p < rgb.length && !found; p++) {
                // The alpha byte is masked off so that pixels compare as 0xRRGGBB.
                found = (rgb[p] & 0xFFFFFF) == colours[i];
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void boardDrawsTilesSitesFlagsAndPlayers() {
        Host.newGame();
        // tile, free-site token, the two player sprites, the theft piece on square 2
        assertTrue(shows(0x3C8C3C, 0xFFD700, 0x2040FF, 0xFF2020, 0x202020));
        // No owner flag is drawn while no site is owned.
        assertFalse(shows(0xFF00FF));
        // Giving square 0 to the AI at level 4 replaces its free-site token.
        Host.owns(1, 0, 4);
        // resort piece and owner flag, and no token
        assertTrue(shows(0xF0C020, 0xFF00FF));
        assertFalse(shows(0xFFD700));
    }
}
