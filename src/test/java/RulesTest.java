/*
 * Covers the branches behind the scenarios in GameTest: declined or unaffordable purchases,
 * upgrades and rent without enough cash, bail and jail cards, choices already held, small tax and
 * shielded theft, loan eligibility, instalments at the roll, the AI raising funds, and the game
 * ending on a target, on negative cash or when the clock runs out. Each test sets Player fields or
 * site owners before a forced roll and then checks the result. Where the game loop acts on its
 * own, such as sales, game-over checks and the countdown, it waits with Host.waitFor.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules, branches and error paths the jobs rest on.
 */
public class RulesTest {

    static BoardCanvas c;

    @BeforeClass
    public static void start() {
        c = Host.start();
    }

    static Player human() {
        return c.humanPlayer;
    }

    @Test
    public void buyingDeclinedOrShortOfCash() {
        Host.newGame();
        Host.roll(4);
        // RSOFT declines the purchase, so the site stays unowned.
        Host.press(Host.RSOFT);
        assertEquals(-1, Board.sites[4].owner);
        Host.aiTurn();

        Host.newGame();
        // 3000 pays for the 2000 site but leaves too little for any building.
        human().money = 3000;
        Host.roll(4);
        Host.press(Host.LSOFT);
        assertEquals(0, Board.sites[4].owner);
        assertEquals("You have bought this site! You do not have enough money to build buildings!", Host.message());

        Host.newGame();
        // With 1000 no buy prompt opens, and the human still does not own the site after the AI's
        // turn.
        human().money = 1000;
        Host.roll(4);
        assertEquals("You do not have enough money to buy this site!", Host.message());
        Host.aiTurn();
        assertTrue(Board.sites[4].owner != 0);
    }

    @Test
    public void upgradeShortOfCashOffersASaleOnlyWithAnotherSite() {
        Host.newGame();
        // With no other site to sell, being short of cash for an upgrade only shows a message.
        Host.owns(0, 4, 1);
        human().money = 1000;
        Host.roll(4);
        assertEquals("You do not have enough money to upgrade!", Host.message());

        Host.newGame();
        Host.owns(0, 4, 1);
        Host.owns(0, 8, 0);
        human().money = 1000;
        Host.roll(4);
        // With square 8 also owned, pendingAction 4 marks an upgrade waiting on a sale, and LSOFT
        // opens the sale screen.
        assertEquals(4, c.pendingAction);
        Host.press(Host.LSOFT);
        assertTrue(c.sellPrompt);
    }

    @Test
    public void rentThatCannotBePaidForcesASaleOrEndsTheGame() {
        Host.newGame();
        // The AI's level-4 site charges 10000 rent. The human's 3000 falls short, so a sale is
        // forced, and RSOFT cannot leave the sale screen.
        Host.owns(1, 4, 4);
        Host.owns(0, 8, 2);
        human().hotels = 1;
        human().money = 3000;
        Host.roll(4);
        Host.press(Host.LSOFT);
        assertTrue(c.sellPrompt);
        Host.press(Host.RSOFT);
        assertTrue(c.sellPrompt);
        Host.press(Host.LSOFT);
        assertEquals(-1, Board.sites[8].owner);
        // Square 8 with its hotel sells for 0.8 × (2000 + 8000) = 8000, leaving 3000 + 8000 −
        // 10000 = 1000, and the AI receives the full 10000.
        assertEquals(3000 + 8000 - 10000, human().money);
        assertEquals(30000, c.aiPlayer.money);

        Host.newGame();
        Host.owns(1, 4, 4);
        // With nothing to sell, the unpaid rent ends the game and the human loses.
        human().money = 3000;
        Host.roll(4);
        Host.press(Host.LSOFT);
        Host.waitFor("game over", () -> c.gameOver);
        assertFalse(Host.flag("playerWon"));
    }

    @Test
    public void jailWithoutBailMoneyOrWithACard() {
        Host.newGame();
        human().money = 4000;
        Host.roll(3);
        Host.press(Host.LSOFT);
        // Bail is 5000, so 4000 is not enough. Closing the message returns to the bail prompt (the
        // buyPrompt flag), and declining it locks the human.
        assertEquals("You do not have enough money to bail!", Host.message());
        Host.press(Host.LSOFT);
        assertTrue(Host.flag("buyPrompt"));
        Host.press(Host.RSOFT);
        assertTrue(human().locked);

        Host.newGame();
        Host.owns(0, 8, 0);
        human().money = 4000;
        Host.roll(3);
        // With square 8 to sell, these presses lead to its sale for 1600. Paying bail then leaves
        // 4000 + 1600 − 5000 = 600, and 5000 is recorded as fines.
        Host.press(Host.LSOFT, Host.LSOFT, Host.LSOFT);
        assertTrue(Host.flag("buyPrompt"));
        Host.press(Host.LSOFT);
        assertEquals("You have been bailed!", Host.message());
        assertEquals(4000 + 1600 - 5000, human().money);
        assertEquals(5000, human().fines);

        Host.newGame();
        human().jailFreeCard = true;
        Host.roll(3);
        // A jail-free card is used at once, so there is no lock and no bail to pay.
        assertFalse(human().jailFreeCard);
        assertFalse(human().locked);
        assertEquals(20000, human().money);
    }

    @Test
    public void choiceSquaresAnswerAlreadyHave() {
        Host.newGame();
        human().insuranceShield = true;
        human().jailFreeCard = true;
        Host.roll(1);
        Host.press(50);
        // Holding both items, each card option only reports it already held, and the choice stays
        // open.
        assertEquals("You already have insurance shield!", Host.message());
        Host.press(Host.LSOFT);
        assertTrue(Host.flag("choicePending"));
        Host.press(49, Host.LSOFT);
        Host.roll(8);
        Host.press(50);
        assertEquals("You already have jail free card!", Host.message());
        Host.press(Host.LSOFT);
        assertTrue(Host.flag("choicePending"));
        Host.press(49);
        // On square 9, '1' gives a random bonus of 1000 to 9999, which is added to cash and
        // recorded as bonus.
        assertTrue(c.tempAmount >= 1000 && c.tempAmount < 10000);
        assertEquals(20000 + c.tempAmount, human().money);
        assertEquals(c.tempAmount, human().bonus);
    }

    @Test
    public void taxUnder10AndTheftWithAShield() {
        Host.newGame();
        human().money = 9;
        Host.roll(5);
        assertEquals("You do not need to pay income tax!", Host.message());
        // With 9 in cash, no tax is taken.
        assertEquals(9, human().money);

        Host.newGame();
        human().insuranceShield = true;
        Host.roll(2);
        assertEquals(20000, human().money);
        // The shield stops one theft and is used up.
        assertFalse(human().insuranceShield);
        assertEquals(0, human().theft);
    }

    @Test
    public void loansNeedBuildingsOrCash() {
        Host.newGame();
        Host.roll(7);
        // Square 7 offers a home loan. With no buildings the human is not eligible.
        assertTrue(Host.message().indexOf("not eligible") > 0);

        Host.newGame();
        human().houses = 1;
        human().hotels = 1;
        Host.roll(7);
        Host.press(Host.LSOFT);
        assertTrue(human().hasHomeLoan);
        assertEquals(20500 + 7000, human().money);
        assertEquals(504, human().homeLoanEmi);
        // One house and one hotel make the human eligible. The loan adds 7000 and is repaid in 15
        // instalments of 504.
        assertEquals(15, human().homeLoanTurns);

        Host.newGame();
        human().position = 10;
        human().money = 999;
        Host.roll(2);
        // With 999 cash, the personal loan on square 12 is refused.
        assertEquals("Sorry! You do not have enough money to get personal loan", Host.message());
    }

    @Test
    public void emiShortAtTheRollForcesASaleOrEndsTheGame() {
        Host.newGame();
        Host.owns(0, 8, 0);
        human().hasPersonalLoan = true;
        human().personalLoanEmi = 224;
        human().personalLoanTurns = 5;
        human().money = 100;
        Host.press(53);
        // Pressing '5' is enough to reach the instalment check. 100 cannot cover 224, so a sale is
        // offered, with pendingAction 3.
        Host.waitFor("the EMI sale", () -> c.pendingAction == 3 && c.modalOpen);
        Host.press(Host.LSOFT, Host.RSOFT);
        assertTrue(c.sellPrompt);
        Host.press(Host.LSOFT);
        // The EMI is taken, then the income tax square is handled once.
        Host.waitFor("the tax", () -> human().tax > 0 && c.turnEnded);
        assertEquals(4, human().personalLoanTurns);
        assertEquals(-1, Board.sites[8].owner);
        // After square 8 sells for 1600 and the 224 is paid, the walk of 5 reaches the tax square:
        // (100 + 1600 − 224) / 10 = 147.
        assertEquals((100 + 1600 - 224) / 10, human().tax);
        assertEquals(100 + 1600 - 224 - human().tax, human().money);

        Host.newGame();
        human().hasHomeLoan = true;
        human().homeLoanEmi = 500;
        human().homeLoanTurns = 5;
        human().money = 100;
        Host.press(49, Host.FIRE);
        // With 100 cash, a 500 instalment and no site to sell, the roll opens a modal, and closing
        // it ends the game with the human losing.
        Host.waitFor("the bankruptcy", () -> c.modalOpen);
        Host.press(Host.LSOFT);
        Host.waitFor("game over", () -> c.gameOver);
        assertFalse(Host.flag("playerWon"));
    }

    @Test
    public void aiRaisesFundsBySellingOrGoesBankrupt() {
        Host.newGame();
        Host.owns(0, 4, 1);
        Host.owns(1, 8, 1);
        c.aiPlayer.houses = 1;
        c.aiPlayer.propertyValue = 2000 + 6000;
        c.aiPlayer.money = 500;
        Host.roll(4);
        Host.aiTurn(Host.RSOFT);
        assertEquals(-1, Board.sites[8].owner);
        // The AI rolls 4 onto the human's house site and owes 2000 rent. It sells its own house
        // site for 6400: 500 + 6400 − 2000 = 4900. The human gains the 2000.
        assertEquals(500 + 6400 - 2000, c.aiPlayer.money);
        assertEquals(0, c.aiPlayer.houses);
        assertEquals(0, c.aiPlayer.propertyValue);
        assertEquals(22000, human().money);
        assertTrue(Host.message().indexOf("1 property has been sold") > 0);

        // An EMI it can't pay: the site's worth is paid out once.
        Host.newGame();
        // Here the AI, short of its 224 instalment, sells bare square 8 once for 1600: 100 + 1600
        // − 224 = 1476.
        Host.owns(1, 8, 0);
        c.aiPlayer.hasPersonalLoan = true;
        c.aiPlayer.personalLoanEmi = 224;
        c.aiPlayer.personalLoanTurns = 5;
        c.aiPlayer.propertyValue = 2000;
        c.aiPlayer.money = 100;
        Host.roll(1);
        Host.press(50);
        Host.aiTurn();
        assertEquals(-1, Board.sites[8].owner);
        assertEquals(100 + 1600 - 224, c.aiPlayer.money);
        assertEquals(0, c.aiPlayer.propertyValue);

        // Short of a site's price, it still pays rent on the human's bare site.
        Host.newGame();
        Host.owns(0, 4, 0);
        c.aiPlayer.money = 1500;
        Host.roll(4);
        Host.aiTurn(Host.RSOFT);
        // 1500 − 1000 rent on the bare site = 500.
        assertEquals(500, c.aiPlayer.money);

        Host.newGame();
        Host.owns(0, 4, 1);
        c.aiPlayer.money = 500;
        Host.roll(4);
        Host.aiTurn(Host.RSOFT);
        Host.press(Host.LSOFT);
        Host.waitFor("game over", () -> c.gameOver);
        // With 500 against 2000 rent and nothing to sell, the AI loses and the human wins.
        assertTrue(Host.flag("playerWon"));
    }

    @Test
    public void gameEndsOnTargetsAndNegativeCash() {
        // Both reach the target in one frame: the human wins.
        Host.setUp("YHWH", 0);
        Host.press(Host.FIRE);
        human().money = 100000;
        c.aiPlayer.money = 100000;
        // Both players reach the target while the intro is open. Closing it lets the loop check,
        // and the human wins.
        Host.press(Host.LSOFT);
        Host.waitFor("game over", () -> c.gameOver);
        assertTrue(Host.flag("playerWon"));

        Host.newGame();
        // Only the AI reaches the target, so the human loses.
        c.aiPlayer.money = 100000;
        Host.waitFor("game over", () -> c.gameOver);
        assertFalse(Host.flag("playerWon"));

        // Both below zero: the AI is checked first, so the human wins.
        Host.setUp("YHWH", 0);
        Host.press(Host.FIRE);
        human().money = -1;
        c.aiPlayer.money = -1;
        Host.press(Host.LSOFT);
        Host.waitFor("game over", () -> c.gameOver);
        assertTrue(Host.flag("playerWon"));
    }

    @Test
    public void countdownTicksStopsWhilePausedAndEndsAtZero() throws Exception {
        Host.setUp("YHWH", 1);
        Host.press(Host.FIRE);
        // No tick while the intro is open.
        Thread.sleep(1200);
        // A 5-minute timed game: seconds stay at 59 while the intro is open.
        assertEquals(59, Host.get("seconds"));
        Host.press(Host.LSOFT);
        // setSeconds(1) makes the next tick take a minute, from 4 to 3.
        BoardCanvas.setSeconds(1);
        Host.waitFor("a minute taken", () -> BoardCanvas.getMinutes() == 3);
        Host.press(Host.RSOFT);
        Thread.sleep(100);
        int s = (Integer) Host.get("seconds");
        Thread.sleep(1500);
        // While paused with RSOFT, the seconds do not change.
        assertEquals(s, Host.get("seconds"));
        Host.press(Host.FIRE);
        // After FIRE resumes the game, 0 minutes and 2 seconds let the clock run out, and the
        // human wins.
        BoardCanvas.setMinutes(0);
        BoardCanvas.setSeconds(2);
        Host.waitFor("game over", () -> c.gameOver);
        assertTrue(Host.flag("playerWon"));
    }
}
