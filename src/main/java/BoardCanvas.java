/*
 * Runs a two-player property board game, one human and one computer player, drawn on a fixed 240
 * by 320 layout that paint centres on the real screen. The constructor loads images, creates both
 * players and starts a background thread whose run() loop drives everything: splash and menu
 * frames, the dice animation, the walk along boardPath, loan instalments, landing actions and
 * winner checks. Key presses arrive on the UI thread in keyPressed and change the same fields and
 * static flags that the loop reads, such as modalOpen, dialogWait, rolling, turnEnded and
 * awaitingInput. paint draws whichever screen those flags select. The human's dialog answers are
 * settled in confirmAction and cancelAction, which can call processTile again to retry a square
 * after a sale.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as both the screen and the game's Runnable. Per-game state sits partly in instance fields
 * and partly in statics. Any static that resetGame does not clear, such as name or the two
 * loan-paid flags, carries over into the next game.
 */
public final class BoardCanvas extends Canvas implements Runnable {

    /**
     * Turned on when the confirmed name matches a fixed string. While it is on, the number keys
     * force dice values, and '#', '*', 7 and 9 change the players' money.
     */
    private boolean cheatMode;
    /**
     * set when the dice value is forced through the cheat keys
     */
    private boolean forcedDice;
    /**
     * Loop condition of run(). It is cleared by the Exit menu entry or by key -7 on the bare main
     * menu, after which run() ends by calling exitGame.
     */
    private boolean running;
    /**
     * Set by hideNotify through suspend(). While it is true the loop only sleeps. resume() does
     * not clear it; only pressing 5 or key -5 on the resume screen does.
     */
    private boolean suspended;
    /**
     * Shows the "Press keypad 5 or Fire" screen after the canvas comes back into view. While it is
     * set, keyPressed ignores every key except those two.
     */
    private boolean showingSplash;
    /**
     * moves a whole path step per frame instead of small sub-steps
     */
    private boolean fastMove = true;
    private boolean infoShown;
    public String movementModeMessage = "Movement mode changed. You can toggle player movement mode by pressing keypad zero at the start of your turn.";
    /**
     * Pixel shift of the board origin and sprite per movement step; x moves twice as far as y.
     * Field initializers run in order, so fastMove is already true here and the values start at 40
     * and 20. In slow mode each path letter is ten steps of 4 by 2, so both modes cover 40 by 20
     * per letter. KEY_NUM0 recomputes both values when it toggles the mode.
     */
    private int stepX = fastMove ? 40 : 4;
    private int stepY = fastMove ? 20 : 2;
    /**
     * Number of sites found by the last collectOwnedSites call. It bounds selectedSite in the sale
     * browser and limits raiseFunds.
     */
    private int ownedCount;
    private TextPanel messageBox;
    /**
     * Offsets that centre the 240 by 320 layout, applied by paint through graphics.translate. They
     * are 0 on a 240 by 320 screen; on a 360 by 640 screen they are 60 and 160.
     */
    public int offsetX;
    public int offsetY;

    /**
     * number of sub-steps taken along the current path direction
     */
    public int stepCounter;
    /**
     * Key code of the arrow key held while idle. The loop scrolls the map 5 pixels per frame in
     * that direction until keyReleased sets it back to 0.
     */
    public int moveDirection;

    /**
     * number of the square the player has moved to
     */
    public int playerPos = 0;

    /**
     * number of the square the player is to move to
     */
    public int targetPos = 0;

    /**
     * index into the path leading from the square the player
     * is currently moving across
     */
    public int pathIndex;
    /**
     * Index of the player whose turn is running, starting at -1. The human roll check
     * ((currentIndex + 1) % 2 == 0) is true for both -1 and 1, so the human can roll first. paint
     * draws the turn pointer on row 0 while the index is still -1.
     */
    public int currentIndex = -1;
    /**
     * Scratch amount reused for rent, tax, theft and bonus. For a bonus it holds the offered sum
     * until key 1 accepts it.
     */
    public int tempAmount;
    /**
     * Purchase price of a free site. It is also the base of every sale value in buildingWorth.
     */
    public int sitePrice = 2000;
    /**
     * Building level picked in the build dialog, from 1 to 4. It indexes buildCosts, rentCosts
     * and, through 4 + buildLevel, the names in messages.
     */
    public int buildLevel;
    public int selectedSite;
    /**
     * Records what a shortage sale should lead back to. The code uses -1 for none, 0 for a buy or
     * build retry, 1 for rent, 2 for bail, 3 for a loan instalment the run loop is waiting on, 4
     * for an upgrade and 6 for a failed bail. Values 1 and 3 make the sale compulsory; 3 makes
     * confirm and cancel release dialogWait; 4 ends the turn instead of retrying.
     */
    public int pendingAction;
    /**
     * Winning amount in amount mode. It defaults to 100000 and moves in 10000 steps between 80000
     * and 190000. Time mode replaces it with Integer.MAX_VALUE so it is never reached.
     */
    public int targetAmount;
    /**
     * Pen position left by the last drawing call of drawText. drawWrappedText reads it so each
     * word continues where the previous one ended.
     */
    public int textX;
    public int textY;
    /**
     * x at which wrapped text lines start
     */
    public int textAnchorX;
    /**
     * Sale value shown and paid in the sale dialog: 80% of the site price plus the cost of its
     * building. A house site gives (2000 + 6000) * 80 / 100 = 6400; a bare owned site gives 1600.
     */
    public int buildingWorth;
    /**
     * Extra cost to raise a building one level, taken as the difference of two buildCosts entries.
     * House to hotel costs 8000 - 6000 = 2000.
     */
    public int upgradeCost;
    /**
     * Money still missing for a payment. Each sale in confirmAction subtracts its buildingWorth,
     * so a positive value means more must be sold.
     */
    public int shortfall;
    /**
     * Y position of the help text. Keys move it by 13 between 20 (top) and -110, which is ten
     * steps down.
     */
    public int helpScroll;
    /**
     * Drives the countdown clock in time mode. resetGame and exitGame cancel it.
     */
    private static Timer timer;
    /**
     * The human's name, static so it survives resetGame. Name editing appends at most 4 letters,
     * and '#' clears it.
     */
    private static String name = "YOU";
    public static boolean paused;
    private static boolean playerWon;
    private static boolean bankrupt;
    /**
     * While true, the sale dialog shows no cancel label and cancelAction ignores the cancel key
     * during a sale.
     */
    private static boolean compulsorySale;
    /**
     * False when the human could not afford an instalment at roll time. On arrival the run loop
     * then forces a sale or ends the game, pays the instalment and sets the flag back to true.
     */
    private static boolean personalLoanPaid = true;
    private static boolean homeLoanPaid = true;
    /**
     * While true the run loop busy-waits in 1 ms sleeps. confirmAction or cancelAction clears it
     * once the sale or bankruptcy dialog is finished.
     */
    private static boolean dialogWait;
    /**
     * Second setup step, where the target amount or the time limit is chosen after the name.
     */
    private static boolean enteringTarget;
    /**
     * True from the start of a game until the intro dialog is dismissed. While it is true the
     * human cannot roll and the countdown timer does not tick.
     */
    private static boolean firstTurn = true;
    /**
     * Counts frames so updateScroll moves the status line only on every third loop pass.
     */
    private static byte frameCount;
    /**
     * Set when the dice animation ends, so movement starts only after the face has been shown. The
     * human's roll key clears it at the start of a roll.
     */
    private static boolean moveReady;
    private static boolean restartRequested;
    public Player[] players;
    /**
     * Indices of the sites the player passed to collectOwnedSites owns, in board order, with -1 in
     * the unused slots.
     */
    private int[] ownedSites;
    /**
     * Results of the last raiseFunds call: number of sites sold and total money paid for them.
     */
    private int soldCount = 0;
    private int soldValue = 0;
    /**
     * Shortfall remaining after raiseFunds. A value of 0 or less means the sales covered it.
     */
    private int shortfallLeft = shortfall;
    // x offsets of the glyphs (starting at ' ') in the two font strips
    private static final short[][] glyphOffsets = {{0, 7, 10, 17, 26, 33, 44, 53, 56, 61, 66, 73, 80, 83, 88, 91, 96, 103, 108,
            115, 122, 129, 136, 143, 150, 157, 164, 167, 170, 177, 185, 192, 199, 212, 221, 229, 238, 247, 255, 262,
            271, 280, 283, 290, 299, 307, 316, 325, 334, 342, 351, 360, 368, 377, 386, 395, 408, 417, 426, 435, 439,
            444, 448, 455, 464, 468, 475, 482, 488, 495, 502, 508, 515, 522, 525, 529, 536, 539, 550, 557, 564, 571,
            578, 583, 590, 595, 602, 609, 620, 627, 634, 641, 646, 649, 654},
            {0, 4, 7, 12, 19, 26, 35, 44, 47, 52, 57, 62, 69, 72, 76, 79, 84, 91, 96, 103, 110, 118, 125, 132, 139, 146,
            153, 156, 159, 165, 172, 178, 186, 197, 206, 213, 220, 227, 234, 240, 248, 255, 258, 264, 272, 279, 288,
            295, 303, 310, 318, 325, 332, 339, 346, 355, 366, 375, 384, 392, 396, 401, 405, 412, 420, 424, 430, 436,
            442, 448, 454, 459, 465, 471, 474, 478, 484, 487, 496, 502, 508, 514, 520, 524, 530, 535, 541, 548, 557,
            564, 571, 578, 583, 586, 591}};
    /**
     * Only entries 5 to 8 are read here, through messages[4 + buildLevel], as the building names
     * House, Hotel, Club and Resort.
     */
    private static final String[] messages = {"Player", "AI", "Oh! You are robbed!", "Turn Locked!",
        "You lost 2 turns!", "House", "Hotel", "Club", "Resort", "Oh! u got another one chance",
        "rent is reduced", "Oh! u win the bonus prize", "U need to pay income tax ", "Do u want home loan"
    };
    /**
     * Both tables are indexed by site level from 0 to 4. buildCosts gives construction and sale
     * value; rentCosts gives the rent an opponent pays, so even a bare owned site charges 1000.
     */
    private static final int[] buildCosts = {4000, 6000, 8000, 12000, 15000};
    private static final int[] rentCosts = {1000, 2000, 4000, 7000, 10000};
    // directions walked from each square to the next one
    public static final char[][] boardPath = {{'D', 'R', 'R'}, {'U', 'U'}, {'R', 'R'}, {'R', 'R'}, {'D', 'R'},
            {'D', 'R', 'R', 'U'}, {'D', 'D'}, {'D', 'D'}, {'D', 'D'}, {'D', 'D', 'R'},
            {'D', 'L', 'L', 'L', 'L', 'U', 'U'}, {'L', 'U'}, {'L', 'D', 'D', 'D', 'D'}, {'L', 'L', 'U'},
            {'D', 'L', 'L', 'U'}, {'U', 'U', 'U'}, {'R', 'R', 'R', 'U', 'R', 'U'}, {'L', 'L', 'U'},
            {'D', 'L', 'L', 'L', 'U'}, {'U', 'U', 'U', 'R'}};
    /**
     * Open dialog kinds that paint and the key handlers check. buyPrompt is a yes/no offer,
     * buildMode the build or sale dialog, and choicePending the two-option prompt answered with
     * keys 1 and 2.
     */
    private static boolean buyPrompt;
    private static boolean buildMode;
    private static boolean choicePending;
    /**
     * Marks that the open message reports a shortage or a refused choice. When it is dismissed,
     * confirmAction offers a sale or shows the choice again instead of ending the turn.
     */
    private static boolean errorShown;
    /**
     * True while the status line's tail has scrolled in, so paint draws a second copy after it for
     * a continuous loop.
     */
    private static boolean showStatusCopy;
    private static boolean paintCredits;
    /**
     * Set when a bankruptcy message is dismissed. checkWinner then ends the game and decides it by
     * net worth.
     */
    private static boolean gameEnded;
    public Image scrollArrows;
    public Image nameBox;
    public Image[] playerSprites = new Image[2];
    public Image[] fonts = new Image[2];
    public Image nameCursor;
    public Image icons;
    public Image sideArrows;
    public Image scoreBg;
    public Image buildingsImage;
    public Image spinningDice;
    public Image diceNumbers;
    public Image turnPointer;
    public Image turnPointerBg;
    /**
     * Menu images /menu/0.png to /menu/6.png. Entries 0 and 1 are the splash frames, and 1 is also
     * the menu background.
     */
    public Image[] screens;
    public Image clock;
    public Image menuBanner;
    public Player humanPlayer;
    public Player aiPlayer;
    public Player currentPlayer;
    /**
     * Scrolling status text, its x position and its measured width in font 1, shared by
     * updateStatus, updateScroll and paint.
     */
    private static String status;
    /**
     * Letter under the name-entry cursor, 0 for 'A' up to 25. Cursor rows are 13 letters wide.
     */
    private static byte nameCharIdx;
    /**
     * Countdown clock in time mode. The timer task and the setup keys write it; paint shows it and
     * checkWinner reads it.
     */
    private static int hours;
    private static int minutes;
    private static int seconds;
    private static int statusX;
    private static int statusWidth;
    private static SoundPlayer sound = new SoundPlayer(true);
    private static final Random random = new Random();
    /**
     * Text and button labels of the open dialog. A '+' in message starts a new line when drawn.
     */
    private static String message;
    private static String okLabel;
    private static String cancelLabel;
    private static TradeOff midlet;
    /**
     * Loan sums offered by processTile and granted by confirmAction when the human accepts.
     */
    public int personalLoanAmount;
    /**
     * Dice value forced by the cheat keys; it is used in place of the roll when forcedDice is set.
     */
    public int diceValue;
    /**
     * Dice animation step from 0 to 3, and at phase 3 the face index rolled (0 to 5). The number
     * of squares moved is rolledValue + 1.
     */
    public int rollPhase;
    public int rolledValue;
    public int homeLoanAmount;
    /**
     * Dice animation positions for rollPhase 0 to 3; diceFrameOffsets holds the cut points in the
     * spinning dice strip.
     */
    private static final int[][] dicePositions = {{72, 95}, {84, 114}, {96, 124}, {106, 144}};
    private static final int[] diceFrameOffsets = {0, 34, 67, 101, 134, 167, 201, 235};
    /**
     * Column cut points in the player sprite strips, giving frame widths of 18, 15 and 18. frames
     * maps facing 0 to 3 onto columns 0, 1, 2, 1 for a walk cycle.
     */
    private static int[] spriteOffsets = {0, 18, 33, 51};
    public static int maxX;
    public static int maxY;
    private static int[] frames = {0, 1, 2, 1};
    /**
     * Screen in use: -1 splash, 0 main menu, 1 setup, 2 game.
     */
    public byte screenIndex = -1;
    public byte splashIndex = 0;
    public byte splashCount = 2;
    /**
     * Highlighted main menu row: 0 Continue, 1 new game setup, 2 audio, 3 help, 4 credits, 5 exit.
     * Row 0 can be reached only when continuePossible is true.
     */
    public byte mainMenuIdx = 1;
    /**
     * Game mode: 0 plays to a target amount, 1 plays against the clock.
     */
    public byte gamemode;
    public boolean audio = true;
    public boolean continuePossible = false;
    public boolean editingName;
    public boolean gameOver;
    /**
     * False from the start of a roll until the landed square has been handled, which is when the
     * run loop acts on arrival.
     */
    public boolean turnEnded = true;
    public boolean modalOpen;
    public boolean canRoll = true;
    public boolean buildPrompt;
    public boolean extraTurnPrompt;
    public boolean bonusPrompt;
    /**
     * While true, the run loop does not start the next player's turn; it waits for the human's
     * roll key. Dialog dismissal sets it to isAiTurn, so it is false after the human's turn, which
     * lets the AI turn start, and true after the AI's turn.
     */
    public boolean awaitingInput = true;
    public boolean isAiTurn;
    public boolean rolling;
    public boolean sellPrompt;
    public boolean paintHelp;
    /**
     * Makes dismissal of the next message go through the failed-bail path in confirmAction instead
     * of the normal one.
     */
    public boolean bailFailed;

    public BoardCanvas(TradeOff midlet) {
        // Full-screen mode is set before the size is read, so maxX and maxY describe the whole
        // display.
        this.setFullScreenMode(true);
        BoardCanvas.midlet = midlet;
        maxX = this.getWidth();
        maxY = this.getHeight();
        sound.init();
        this.loadMenuFrames();

        this.messageBox = new TextPanel(240, 320);

        this.offsetX = (maxX - 240) / 2;
        this.offsetY = (maxY - 320) / 2;

        // Any image that fails to load stays null and the exception is ignored.
        try {
            this.playerSprites[0] = Image.createImage("/12.png");
            this.playerSprites[1] = Image.createImage("/13.png");
            this.sideArrows = Image.createImage("/arrows.png");
            this.scrollArrows = Image.createImage("/arrows1.png");
            this.icons = Image.createImage("/icons.png");
            this.fonts[0] = Image.createImage("/14.png");
            this.fonts[1] = Image.createImage("/15.png");
            this.spinningDice = Image.createImage("/dice.png");
            this.nameBox = Image.createImage("/input.png");
            this.nameCursor = Image.createImage("/selexn.png");
            this.menuBanner = Image.createImage("/menu/2.png");
            this.clock = Image.createImage("/clock.png");
            this.diceNumbers = Image.createImage("/dice_number.png");
            this.turnPointer = Image.createImage("/turn_pointer.png");
            this.turnPointerBg = Image.createImage("/turn_pointer_bg.png");
            this.scoreBg = Image.createImage("/score_bg.png");
            this.buildingsImage = Image.createImage("/buildings.png");
        } catch (Exception ee) {
        }
        players = new Player[2];

        // Both players start on square 0. players[s.owner] lookups elsewhere need each player's id
        // to equal its array index.
        players[0] = this.humanPlayer = new Player(name, this.playerPos, 110, 35, 0);
        players[1] = this.aiPlayer = new Player("AI", this.playerPos, 110, 40, 1);

        // Places the map around the human before the first frame is drawn.
        this.centerOnPlayer(0);
        this.updateStatus();

        new Thread(this).start();
    }

    private void clearPlayers() {
        players[0] = null;
        players[1] = null;
    }

    /**
     * Positions the board origin so the player's saved panel offset is applied around the screen
     * centre. On a 240-wide screen (240 - 80) >> 1 is 80, so originX becomes 80 + panelX. This
     * reverses the save done at the end of each turn in run().
     */
    private final void centerOnPlayer(int id) {
        Player p = this.players[id];
        Board.originX = (this.getWidth() - 80 >> 1) + p.panelX;
        Board.originY = (this.getHeight() - 40 >> 1) + p.panelY;
    }

    /**
     * Loads the seven menu frames by file number. A failure leaves that entry and all later ones
     * null.
     */
    private final void loadMenuFrames() {
        try {
            this.screens = new Image[7];
            for (int loop = 0; loop < 7; ++loop) {
                this.screens[loop] = Image.createImage(new StringBuffer().append("/menu/").append(loop).append(".png").toString());
            }

            scoreBg = Image.createImage("/score_bg.png");
        } catch (Exception e) {
        }
    }

    public final void run() {
        // Counts 100 ms frames while the final dice face is shown. Starting a new turn resets it
        // to 0.
        int delay = 0;
        long t1;
        // Milliseconds spent on the splash since it last advanced. Every 1500 ms the next splash
        // image is shown.
        long t2 = 0L;

        for (this.running = true; this.running;) {
            // Halted states only sleep. The resume screen is the one case repainted here, because
            // no other branch runs while suspended.
            if (this.suspended || this.modalOpen || paused || this.gameOver) {
                if (this.showingSplash) {
                    this.repaint();
                }

                sleep(10);
            } else if (this.screenIndex < 2) {
                t1 = System.currentTimeMillis();
                if (t2 > 1500L) {
                    t2 = 0L;
                    if (this.splashIndex < this.splashCount) {
                        ++this.splashIndex;
                    }

                    // With splashCount 2, screens[0] shows first, screens[1] after about 1.5 s,
                    // and the main menu after about 3 s.
                    if (this.screenIndex < 0 && this.splashIndex == 2) {
                        this.screenIndex = 0;
                    }
                }

                this.repaint();
                this.serviceRepaints();
                sleep(1);
                t2 += System.currentTimeMillis() - t1;
            } else if (this.rolling) {
                if (!paused) {
                    // Phases 0 to 2 spin for one 100 ms frame each. Reaching phase 3 picks the
                    // face, which stays on screen for 10 more frames before the move starts.
                    if (this.rollPhase != 3) {
                        ++this.rollPhase;

                        if (this.rollPhase >= 3) {
                            this.rollPhase = 3;
                            this.rolledValue = randomRange(0, 6);
                        }
                    } else if (++delay > 10) {
                        this.rolling = false;
                        delay = 0;
                        // The move wraps around the 20 squares. From square 18 with face index 3
                        // the player moves 4 squares, so (18 + 4) % 20 = 2. A forced dice value is
                        // used as the step count directly.
                        this.targetPos = (this.playerPos + (this.forcedDice ? this.diceValue : (this.rolledValue + 1))) % 20;
                        this.stepCounter = 0;
                        this.rollPhase = 0;
                        moveReady = true;
                        if (this.fastMove) {
                            // In fast mode the sprite stays hidden during the hops and reappears
                            // on each square it reaches.
                            this.currentPlayer.visible = false;
                        }
                    }
                }

                sleep(100);
                this.repaint();
                this.serviceRepaints();
            } else {
                // scroll the map with the arrow keys while the human player is idle
                if (this.playerPos == this.targetPos) {
                    // The scroll codes come from keyPressed: -4 and -3 move the map on x, -2 and
                    // -1 on y, 5 pixels per frame. Scrolling is skipped during the human's own
                    // turn (index 0) and while a dialog is open.
                    if (this.currentIndex != 0 && !this.modalOpen) {
                        switch (this.moveDirection) {
                            case -4:
                                Board.originX -= 5;
                                break;
                            case -3:
                                Board.originX += 5;
                                break;
                            case -2:
                                Board.originY -= 5;
                                break;
                            case -1:
                                Board.originY += 5;
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Walks one square at a time. Each letter of boardPath[playerPos] is applied in
                // turn; when the row is used up, playerPos moves to the next square, until it
                // equals targetPos.
                if (this.playerPos != this.targetPos && moveReady) {
                    this.pendingAction = -1;
                    Player p = this.players[this.currentIndex];
                    if (this.pathIndex < boardPath[this.playerPos].length) {
                        // Slow mode advances the walk frame on every other sub-step.
                        if (this.stepCounter % 2 == 0 && !this.fastMove) {
                            this.currentPlayer.facing = (this.currentPlayer.facing + 1) % 4;
                        }

                        // Only slow mode increments stepCounter here, because of short-circuit
                        // evaluation. Slow mode applies ten 4 by 2 sub-steps per letter; fast mode
                        // applies one 40 by 20 step per loop pass.
                        if (this.fastMove || this.stepCounter++ < 10) {
                            switch (boardPath[this.playerPos][this.pathIndex]) {
                                // The origin moves opposite to the sprite, so originX + drawX
                                // stays the same and the player keeps its place on screen while
                                // the board scrolls under it.
                                case 'D': //down
                                    this.currentPlayer.spriteRow = 1;
                                    Board.originX -= this.stepX;
                                    Board.originY -= this.stepY;
                                    p.drawX += this.stepX;
                                    p.drawY += this.stepY;
                                    break;
                                case 'L': //left
                                    this.currentPlayer.spriteRow = 0;
                                    Board.originX += this.stepX;
                                    Board.originY -= this.stepY;
                                    p.drawX -= this.stepX;
                                    p.drawY += this.stepY;
                                    break;
                                case 'R': //right
                                    this.currentPlayer.spriteRow = 3;
                                    Board.originX -= this.stepX;
                                    Board.originY += this.stepY;
                                    p.drawX += this.stepX;
                                    p.drawY -= this.stepY;
                                    break;
                                case 'U': //up
                                    this.currentPlayer.spriteRow = 2;
                                    Board.originX += this.stepX;
                                    Board.originY += this.stepY;
                                    p.drawX -= this.stepX;
                                    p.drawY -= this.stepY;
                                    break;
                                default:
                                    break;
                            }

                            if (this.fastMove) {
                                this.stepCounter = 0;
                                ++this.pathIndex;
                                this.currentPlayer.visible = false;
                            }

                        } else if (!this.fastMove) {
                            this.stepCounter = 0;
                            ++this.pathIndex;
                        }

                    } else {
                        // The path to the next square is finished, so the player now stands on it;
                        // square 19 wraps to 0.
                        this.playerPos += 1;
                        if (this.playerPos > 19) {
                            this.playerPos = 0;
                        }

                        p.position = this.playerPos;
                        this.currentPlayer.visible = true;
                        this.repaint();

                        this.currentPlayer.facing = 1;
                        this.pathIndex = 0;

                        if (this.fastMove) {
                            // A 200 ms pause per square keeps the fast hops visible.
                            sleep(200);
                        }
                    }
                } else if (!this.turnEnded) {
                    // Handles a home loan instalment the human could not pay at roll time. If
                    // sites are owned, a compulsory sale opens (pendingAction 3, shortfall = EMI -
                    // money); otherwise the game is lost. The loop then blocks on dialogWait until
                    // the dialog is finished.
                    if (!homeLoanPaid) {
                        if (this.collectOwnedSites(this.currentPlayer)) {
                            message = "You do not have enough money to pay home loan EMI! So you have to sell any of your own buildings.";
                            errorShown = true;
                            this.pendingAction = 3;
                            this.shortfall = this.currentPlayer.homeLoanEmi - this.currentPlayer.money;
                            okLabel = "Continue";
                            this.modalOpen = true;
                        } else {
                            message = "You do not have enough money to pay home loan EMI and do not have own buildings! So the game will get over!!!";
                            bankrupt = true;
                            okLabel = "Continue";
                            this.modalOpen = true;
                        }

                        this.repaint();
                        dialogWait = true;
                    }

                    // Busy-waits until confirmAction or cancelAction clears dialogWait from the UI
                    // thread.
                    while (dialogWait) {
                        sleep(1);
                    }

                    // After the sale the instalment is taken even if money stays below it. A
                    // negative balance then makes checkWinner end the game.
                    if (!bankrupt && this.currentPlayer.hasHomeLoan && !homeLoanPaid && this.humanPlayer == this.currentPlayer) {
                        this.currentPlayer.money -= this.currentPlayer.homeLoanEmi;
                        homeLoanPaid = true;
                        this.pendingAction = -1;
                        --this.currentPlayer.homeLoanTurns;
                        if (this.currentPlayer.homeLoanTurns == 0) {
                            this.currentPlayer.hasHomeLoan = false;
                        }
                    }

                    // Same handling for an unpaid personal loan instalment, limited to the human.
                    if (!personalLoanPaid && this.humanPlayer == this.currentPlayer) {
                        if (this.collectOwnedSites(this.currentPlayer)) {
                            message = "You do not have enough money to pay personal loan EMI! So you have to sell any of your own buildings.";
                            errorShown = true;
                            this.pendingAction = 3;
                            this.shortfall = this.currentPlayer.personalLoanEmi - this.currentPlayer.money;
                            okLabel = "Continue";
                            this.modalOpen = true;
                        } else {
                            message = "You do not have enough money to pay personal loan EMI and do not have own buildings! So the game will get over!!!";
                            bankrupt = true;
                            okLabel = "Continue";
                            this.modalOpen = true;
                        }

                        this.repaint();
                        dialogWait = true;
                    }

                    while (dialogWait) {
                        sleep(1);
                    }

                    if (!bankrupt && this.currentPlayer.hasPersonalLoan && !personalLoanPaid && this.humanPlayer == this.currentPlayer) {
                        this.currentPlayer.money -= this.currentPlayer.personalLoanEmi;
                        --this.currentPlayer.personalLoanTurns;
                        if (this.currentPlayer.personalLoanTurns == 0) {
                            this.currentPlayer.hasPersonalLoan = false;
                        }
                        personalLoanPaid = true;
                        this.pendingAction = -1;
                    }

                    Site s = Board.sites[this.targetPos];

                    // On an AI turn awaitingInput becomes true, so the human rolls next. On square
                    // type 11 it stays false, so if processAiTile grants an extra turn the loop
                    // starts another AI turn after the dialog.
                    if (this.currentIndex != 0) {
                        if (s.level != 11) {
                            this.awaitingInput = this.isAiTurn;
                        }
                    }

                    if (this.currentIndex == 0) {
                        this.processTile(s.level);
                    } else {
                        if (this.currentPlayer != null) {
                            // The AI pays its instalments on arrival. When it is short, raiseFunds
                            // sells its sites in board order until the shortfall is covered.
                            if (this.currentPlayer.hasPersonalLoan) {
                                if (this.currentPlayer.money >= this.currentPlayer.personalLoanEmi) {
                                    this.currentPlayer.money -= this.currentPlayer.personalLoanEmi;
                                    --this.currentPlayer.personalLoanTurns;
                                    if (this.currentPlayer.personalLoanTurns == 0) {
                                        this.currentPlayer.hasPersonalLoan = false;
                                    }
                                } else {
                                    this.shortfall = this.currentPlayer.personalLoanEmi - this.currentPlayer.money;
                                    this.raiseFunds();

                                    // Pays only when at least one site was sold and the sales
                                    // covered the shortfall. Otherwise the game is lost.
                                    if (this.soldCount > 0 && this.shortfallLeft <= 0) {
                                        this.currentPlayer.money -= this.currentPlayer.personalLoanEmi;
                                        message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay personal loan EMI!! So ").append(this.currentPlayer.name).append("'s ").append(this.soldCount).append(" property ha").append((this.soldCount < 2 ? "s" : "ve")).append(" been sold. $ ").append(this.soldValue).append(" has been given from bank for that property and ").append(this.currentPlayer.name).append(" paid $").append(this.currentPlayer.personalLoanEmi).append(" as personal loan EMI!!").toString();
                                        okLabel = "Continue";
                                        this.modalOpen = true;
                                    } else {
                                        message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay personal loan EMI and do not have own buildings! So the game will get over!!!").toString();
                                        this.modalOpen = true;
                                        bankrupt = true;
                                        okLabel = "Continue";
                                        dialogWait = true;
                                    }
                                }
                            }

                            while (dialogWait) {
                                sleep(1);
                            }

                            if (this.currentPlayer.hasHomeLoan) {
                                if (this.currentPlayer.money >= this.currentPlayer.homeLoanEmi) {
                                    this.currentPlayer.money -= this.currentPlayer.homeLoanEmi;
                                    --this.currentPlayer.homeLoanTurns;
                                    if (this.currentPlayer.homeLoanTurns == 0) {
                                        this.currentPlayer.hasHomeLoan = false;
                                    }
                                } else {
                                    this.shortfall = this.currentPlayer.homeLoanEmi - this.currentPlayer.money;
                                    this.raiseFunds();
                                    if (this.soldCount > 0 && this.shortfallLeft <= 0) {
                                        this.currentPlayer.money -= this.currentPlayer.homeLoanEmi;
                                        message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay home loan EMI!! So ").append(this.currentPlayer.name).append("'s ").append(this.soldCount).append(" property ha").append((this.soldCount < 2 ? "s" : "ve")).append(" been sold. $ ").append(this.soldValue).append(" has been given from bank for that property and ").append(this.currentPlayer.name).append(" paid $").append(this.currentPlayer.homeLoanEmi).append(" as home loan EMI!!").toString();
                                        okLabel = "Continue";
                                        this.modalOpen = true;
                                    } else {
                                        message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay home loan EMI and do not have own buildings! So the game will get over!!!").toString();
                                        this.modalOpen = true;
                                        bankrupt = true;
                                        okLabel = "Continue";
                                        dialogWait = true;
                                    }
                                }
                            }

                            while (dialogWait) {
                                sleep(1);
                            }
                        }

                        this.processAiTile(s.level);
                    }

                    // Saves the camera offset for this player so that centerOnPlayer brings the
                    // same view back on the next turn. originX 200 on a 240-wide screen stores
                    // panelX 120.
                    this.currentPlayer.panelX = Board.originX - (this.getWidth() - 80 >> 1);
                    this.currentPlayer.panelY = Board.originY - (this.getHeight() - 40 >> 1);

                    this.turnEnded = true;
                    this.updateStatus();

                } else if (!this.awaitingInput) {
                    this.canRoll = false;
                    if (this.extraTurnPrompt) {
                        this.extraTurnPrompt = false;
                    } else {
                        this.currentIndex = (this.currentIndex + 1) % this.players.length;
                    }

                    if (this.currentIndex != 0) {
                        this.isAiTurn = true;
                    } else {
                        this.isAiTurn = false;
                    }

                    Player p;
                    // A locked player loses this turn and one lock turn is used up; a jail
                    // sentence of 2 turns skips two turns. isAiTurn and awaitingInput are set so
                    // that dismissing the message hands control to the human's roll key.
                    if ((p = this.players[this.currentIndex]).locked) {
                        message = new StringBuffer().append(this.currentIndex == 0 ? "Your" : "AI").append(" turn has been locked!").toString();
                        okLabel = "Continue";
                        this.modalOpen = true;
                        --p.lockTurns;
                        this.isAiTurn = true;
                        this.awaitingInput = true;
                        if (p.lockTurns == 0) {
                            p.locked = false;
                        }
                    } else {
                        // Starts the AI's roll. The rolling branch runs on the next passes, and
                        // the movement branch is not reached until rolling ends.
                        this.currentPlayer = p;
                        this.centerOnPlayer(this.currentIndex);
                        this.turnEnded = false;
                        delay = 0;
                        this.rolling = true;
                        this.playerPos = p.position;
                    }

                    this.stepCounter = 0;
                }

                // Runs on every pass of the game branch: scrolls the status line, checks for a
                // winner and redraws.
                this.updateScroll();
                this.checkWinner();
                this.repaint();
                this.serviceRepaints();
                sleep(3);
            }
        }

        exitGame();
    }

    /**
     * An interrupted sleep just returns early.
     */
    private static void sleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
        }
    }

    /**
     * Returns a value from min up to max - 1. The shift pair clears the sign bit so the modulo is
     * never negative, and min == max returns min so the modulo never divides by zero.
     * randomRange(0, 6) gives 0 to 5; randomRange(625, 1250) gives 625 to 1249.
     */
    private static final int randomRange(int min, int max) {
        return min == max ? min : min + ((random.nextInt() << 1) >>> 1) % (max - min);
    }

    /**
     * Restores everything for a new game: turn and dialog flags, counters, a new site array
     * followed by Board.reset, two new players and a cancelled timer. Statics not listed here,
     * such as name and the loan-paid flags, keep their values.
     */
    private final void resetGame() {
        this.suspended = false;
        this.showingSplash = false;
        this.infoShown = false;
        this.ownedCount = 0;
        this.stepCounter = 0;
        this.pathIndex = 0;
        this.targetPos = 0;
        this.playerPos = 0;
        this.currentIndex = -1;
        this.buildLevel = 0;
        this.tempAmount = 0;
        this.sitePrice = 2000;
        this.targetAmount = 100000;
        this.textAnchorX = 0;
        this.textY = 0;
        this.textX = 0;
        playerWon = false;
        paused = false;
        showStatusCopy = false;
        errorShown = false;
        choicePending = false;
        buildMode = false;
        buyPrompt = false;
        statusX = 0;
        this.rollPhase = 0;
        this.personalLoanAmount = 0;
        frameCount = 0;
        this.homeLoanAmount = 0;
        this.rolledValue = 0;
        this.gameOver = false;
        this.turnEnded = true;
        this.modalOpen = false;
        this.canRoll = true;
        this.bonusPrompt = false;
        this.extraTurnPrompt = false;
        this.buildPrompt = false;
        this.awaitingInput = true;
        this.rolling = false;
        this.isAiTurn = false;
        this.cheatMode = false;
        this.forcedDice = false;
        this.editingName = false;
        gameEnded = false;
        bankrupt = false;
        nameCharIdx = 0;
        Board.sites = null;
        players = null;
        System.gc();
        players = new Player[2];
        Board.sites = new Site[20];
        Board.reset();

        // The players are recreated with the current name, so an edited name is used straight
        // away.
        players[0] = this.humanPlayer = new Player(name, this.playerPos, 110, 35, 0);
        players[1] = this.aiPlayer = new Player("AI", this.playerPos, 110, 40, 1);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();

        this.centerOnPlayer(0);
        this.updateStatus();
        firstTurn = true;

        if (restartRequested) {
            new Thread(this).start();
        }
    }

    /**
     * Releasing any key stops map scrolling, but only while idle outside the human's turn and with
     * no dialog open.
     */
    public final void keyReleased(int keyCode) {
        if (this.playerPos == this.targetPos) {
            if (this.currentIndex != 0 && !this.modalOpen) {
                this.moveDirection = 0;
            }
        }
    }

    /**
     * Keys are handled in priority order: the resume screen, the game-over screen, the movement
     * info box, then the key switch. Every path that reaches the end requests a repaint.
     */
    public final void keyPressed(int keyCode) {
        if (this.showingSplash) {
            // Only key -5 or 5 leaves the resume screen. Sound restarts only when returning to the
            // game screen.
            if (keyCode == -5 || keyCode == KEY_NUM5) {
                this.showingSplash = false;
                this.suspended = false;
                if (this.screenIndex == 2) {
                    sound.play(-1);
                }
            }

            return;
        }

        // After game over, only key -7 on the game screen acts: it resets the game and returns to
        // the menu with row 1 selected, since continuing is no longer possible.
        if (this.gameOver && !this.modalOpen) {
            if (keyCode == -7 && this.screenIndex == 2) {
                this.screenIndex = 0;
                this.mainMenuIdx = (byte) (this.gameOver ? 1 : 0);
                this.continuePossible = false;
                this.resetGame();
                SoundPlayer.stopAll();
            }

            return;
        }

        // The movement info box closes only on key -6; every other key is ignored while it is
        // shown.
        if (this.infoShown) {
            if (keyCode == -6) {
                this.infoShown = false;
            }

            return;
        }

        switch (keyCode) {
            case -7:
                // In game, key -7 cancels an open dialog. With no dialog it pauses and opens the
                // menu; gameOver was handled above, so row 0 (Continue) is selected.
                if (this.screenIndex == 2) {
                    if (buyPrompt || buildMode || this.modalOpen) {
                        this.cancelAction();
                    } else {
                        this.screenIndex = 0;
                        this.mainMenuIdx = (byte) (this.gameOver ? 1 : 0);
                        paused = true;
                        SoundPlayer.stopAll();
                    }
                } else if (this.screenIndex == 1) {
                    this.screenIndex = 0;
                    enteringTarget = false;
                    this.editingName = false;
                } else {
                    if (paintCredits) {
                        paintCredits = false;
                    } else if (this.paintHelp) {
                        this.paintHelp = false;
                    } else {
                        this.running = false;
                    }
                }
                break;
            case -6:
                // Leaving the name step starts the target step with defaults 100000 and minutes 4,
                // which is shown as 5. confirmAction then runs as well, whatever the screen.
                if (this.screenIndex == 1 && this.editingName) {
                    this.editingName = false;
                    enteringTarget = true;
                    this.targetAmount = 100000;
                    minutes = 4;
                }

                this.confirmAction();
                break;
            case -5:
            case KEY_NUM5:
                if (this.screenIndex == 0) {
                    switch (this.mainMenuIdx) {
                        case 0:
                            paused = false;
                            sound.play(-1);
                            this.screenIndex = 2;
                            break;
                        case 1:
                            this.screenIndex = 1;
                            break;
                        case 2:
                            this.audio = !this.audio;
                            SoundPlayer.setEnabled(this.audio);
                            break;
                        case 3:
                            this.helpScroll = 20;
                            this.paintHelp = true;
                            break;
                        case 4:
                            paintCredits = true;
                            break;
                        case 5:
                            this.running = false;
                            break;
                        default:
                            break;
                    }
                } else if (this.screenIndex == 1) {
                    // Starting setup again while a game could still be continued throws that game
                    // away.
                    if (this.continuePossible) {
                        this.clearPlayers();
                        System.gc();
                        this.resetGame();
                    }

                    if (this.editingName) {
                        if (name.length() < 4) {
                            // Appends the letter under the cursor, for example index 2 gives 'C',
                            // until the name has 4 letters.
                            name = new StringBuffer().append(name).append((char) ('A' + nameCharIdx)).toString();
                        }
                    } else if (enteringTarget) {
                        // Confirming the target step starts the game. The name is compared here to
                        // turn cheat mode on or off.
                        this.cheatMode = name.compareTo("YHWH") == 0;
                        enteringTarget = false;
                        this.targetAmount = this.gamemode == 0 ? this.targetAmount : Integer.MAX_VALUE;
                        if (this.gamemode != 0) {
                            // Splits the chosen minutes into the clock. 130 gives 2:10:59 and 75
                            // gives 1:15:59. The seconds start at 59 because the chosen count is
                            // shown plus one.
                            hours = minutes > 120 ? 2 : (minutes > 60 ? 1 : 0);
                            minutes %= 60;
                            seconds = 59;
                            timer = new Timer();
                            TimerTask task = new TimerTask() {
                                public final void run() {
                                    // Runs every second on the timer thread. It ticks only while
                                    // the game is visible, not paused, past the intro and in time
                                    // mode. When seconds reach 0 and minutes remain, a minute is
                                    // taken and seconds go back to 59, so 0:01:01 ticks to
                                    // 0:00:59. Once minutes are 0 the seconds run down to 0 and
                                    // checkWinner ends the game.
                                    if (!BoardCanvas.isSuspended(BoardCanvas.this) && !BoardCanvas.paused && !BoardCanvas.isFirstTurn() && BoardCanvas.this.gamemode != 0 && BoardCanvas.decrementSeconds() == 0 && BoardCanvas.getMinutes() > 0) {
                                        if (BoardCanvas.decrementMinutes() == 0 && BoardCanvas.getHours() > 0) {
                                            BoardCanvas.decrementHours();
                                            BoardCanvas.setMinutes(59);
                                        }
                                        BoardCanvas.setSeconds(59);
                                    }
                                }
                            };
                            timer.scheduleAtFixedRate(task, 0L, 1000L);
                        }
                        // The intro dialog opened next must be dismissed before rolling or the
                        // clock can start; confirmAction clears firstTurn on that dismissal.
                        firstTurn = true;
                        message = new StringBuffer().append(this.gamemode == 0 ? "In this mode, the player who will achieve the specified target amount will be the winner!" : "In this mode, the player who will have more money when the time is run out will be the winner!").append(" You can toggle player movement mode by pressing keypad zero at the start of your turn.").toString();
                        this.modalOpen = true;
                        okLabel = "Play";
                        this.humanPlayer.name = name;
                        sound.play(-1);
                        this.screenIndex = 2;
                        this.continuePossible = true;
                    } else {
                        this.editingName = true;
                        this.continuePossible = false;
                    }
                } else if (this.screenIndex == 2 && this.canRoll && ((this.currentIndex + 1) % this.players.length == 0 || this.extraTurnPrompt) && !firstTurn) {
                    // The '5' key also rolls, so in cheatMode it forces a 5.
                    if (this.cheatMode && keyCode == KEY_NUM5) {
                        this.forcedDice = true;
                        this.diceValue = 5;
                    }
                    this.currentIndex = 0;
                    this.isAiTurn = false;
                    this.awaitingInput = true;
                    Player p;
                    if ((p = this.players[this.currentIndex]).locked) {
                        this.modalOpen = true;
                        message = "Your turn has been locked!";
                        okLabel = "Continue";
                        this.canRoll = false;
                        --p.lockTurns;
                        if (p.lockTurns == 0) {
                            p.locked = false;
                        }
                    } else {
                        // Movement waits until the dice animation in run() sets moveReady again.
                        moveReady = false;
                        this.playerPos = p.position;
                        this.currentPlayer = p;
                        this.centerOnPlayer(this.currentIndex);
                        this.turnEnded = false;
                        this.rolling = true;
                    }
                    this.canRoll = false;

                    // deduct loan EMIs now, or remember that they could not be paid; a locked
                    // turn rolls no dice and takes none
                    if (!this.extraTurnPrompt) {
                        if (this.rolling) {
                            if (this.currentPlayer.hasPersonalLoan) {
                                // If the balance is short, for example 1000 against an EMI of
                                // 1080, nothing is taken and the flag tells the run loop to force
                                // a sale on arrival.
                                if (this.currentPlayer.money >= this.currentPlayer.personalLoanEmi) {
                                    this.currentPlayer.money -= this.currentPlayer.personalLoanEmi;
                                    --this.currentPlayer.personalLoanTurns;
                                    if (this.currentPlayer.personalLoanTurns == 0) {
                                        this.currentPlayer.hasPersonalLoan = false;
                                    }
                                    personalLoanPaid = true;
                                } else {
                                    personalLoanPaid = false;
                                }
                            }

                            if (this.currentPlayer.hasHomeLoan) {
                                if (this.currentPlayer.money >= this.currentPlayer.homeLoanEmi) {
                                    this.currentPlayer.money -= this.currentPlayer.homeLoanEmi;
                                    --this.currentPlayer.homeLoanTurns;
                                    if (this.currentPlayer.homeLoanTurns == 0) {
                                        this.currentPlayer.hasHomeLoan = false;
                                    }
                                    homeLoanPaid = true;
                                } else {
                                    homeLoanPaid = false;
                                }
                            }
                        }
                    }
                    this.extraTurnPrompt = false;
                    this.stepCounter = 0;
                }
                break;
            case -4:
                //scroll right / +
                if (this.editingName) {
                    // Moves right or up a value, depending on the step. The name letter wraps from
                    // Z to A. The target rises by 10000 up to 190000. The time rises by 5 minutes;
                    // minutes run from 4 to 179, shown as 5 to 180.
                    nameCharIdx = (byte) (nameCharIdx == 25 ? 0 : nameCharIdx + 1);
                } else if (enteringTarget) {
                    if (this.gamemode == 0) {
                        this.targetAmount = this.targetAmount < 190000 ? this.targetAmount + 10000 : this.targetAmount;
                    } else {
                        minutes = minutes < 175 ? minutes + 5 : minutes;
                    }
                } else if (this.buildPrompt) {
                    // The build dialog offers levels 1 to 4. The message is rebuilt, so level 2
                    // reads Hotel, cost $ 8000 and rent $ 4000, with '+' line breaks.
                    if (this.buildLevel < 4) {
                        ++this.buildLevel;
                    }
                    message = " ";

                    message = new StringBuffer().append(message).append(messages[4 + this.buildLevel]).append("+").toString();

                    message = new StringBuffer().append(message).append("Construction cost : ").append("$ ").append(buildCosts[this.buildLevel]).toString();
                    message = new StringBuffer().append(message).append("+Rent : ").append("$ ").append(rentCosts[this.buildLevel]).toString();
                } else if (this.sellPrompt) {
                    // Moves to the next owned site in the sale browser and recomputes
                    // buildingWorth for it. A resort site is worth (2000 + 15000) * 80 / 100 =
                    // 13600.
                    if (this.selectedSite < this.ownedCount - 1) {
                        ++this.selectedSite;
                    }

                    message = " ";

                    message = new StringBuffer().append(message).append(this.selectedSite).append("+").toString();

                    int siteIndex = this.ownedSites[this.selectedSite];

                    Site s = Board.sites[siteIndex];

                    this.buildingWorth = (this.sitePrice + (s.level != 0 || s.owner == -1 ? buildCosts[s.level] : 0)) * 80 / 100;
                    message = new StringBuffer().append(message).append("Site name : ").append(Board.siteNames[siteIndex]).append("+").toString();
                    message = new StringBuffer().append(message).append("Building worth : ").append("$ ").append(this.buildingWorth).toString();

                } else if (this.playerPos == this.targetPos) {
                    if (this.currentIndex != 0 && !this.modalOpen) {
                        this.moveDirection = keyCode;
                    }
                }
                break;
            case -3:
                //scroll left
                if (this.editingName) {
                    // Mirror of key -4. The target falls to 80000, the time to minutes 4, and the
                    // build level stops at 1.
                    nameCharIdx = (byte) (nameCharIdx == 0 ? 25 : nameCharIdx - 1);
                } else if (enteringTarget) {
                    if (this.gamemode == 0) {
                        this.targetAmount = this.targetAmount > 85000 ? this.targetAmount - 10000 : this.targetAmount;
                    } else {
                        minutes = minutes > 5 ? minutes - 5 : minutes;
                    }
                } else if (this.buildPrompt) {
                    if (this.buildLevel > 1) {
                        --this.buildLevel;
                    }
                    message = " ";

                    message = new StringBuffer().append(message).append(messages[4 + this.buildLevel]).append("+").toString();

                    message = new StringBuffer().append(message).append("Construction cost : ").append("$ ").append(buildCosts[this.buildLevel]).toString();
                    message = new StringBuffer().append(message).append("+Rent : ").append("$ ").append(rentCosts[this.buildLevel]).toString();
                } else if (this.sellPrompt) {
                    if (this.selectedSite > 0) {
                        --this.selectedSite;
                    }

                    message = " ";
                    message = new StringBuffer().append(message).append(this.selectedSite).append("+").toString();

                    int siteIndex = this.ownedSites[this.selectedSite];
                    Site s = Board.sites[siteIndex];
                    this.buildingWorth = (this.sitePrice + (s.level != 0 || s.owner == -1 ? buildCosts[s.level] : 0)) * 80 / 100;
                    message = new StringBuffer().append(message).append("Site name : ").append(Board.siteNames[siteIndex]).append("+").toString();
                    message = new StringBuffer().append(message).append("Building worth : ").append("$ ").append(this.buildingWorth).toString();

                } else if (this.playerPos == this.targetPos) {
                    if (this.currentIndex != 0 && !this.modalOpen) {
                        this.moveDirection = keyCode;
                    }
                }
                break;
            case -2:
                //scroll up
                if (this.paintHelp) {
                    // The help text rises by 13 pixels down to -110. On the main menu the
                    // selection moves to the next row, wrapping from 5 back to 1, or to 0 when
                    // Continue is possible. In setup it moves the letter cursor by one 13-letter
                    // row or toggles the game mode.
                    this.helpScroll = this.helpScroll > -110 ? this.helpScroll - 13 : this.helpScroll;
                } else if (this.screenIndex == 0 && !paintCredits) {
                    this.mainMenuIdx = (byte) (this.mainMenuIdx < 5 ? this.mainMenuIdx + 1 : (!this.continuePossible ? 1 : 0));
                } else if (this.screenIndex == 1) {
                    if (this.editingName || enteringTarget) {
                        nameCharIdx = (byte) ((nameCharIdx + 13) % 26);
                    } else {
                        this.gamemode = (byte) (1 - this.gamemode);
                    }
                } else if (this.playerPos == this.targetPos) {
                    if (this.currentIndex != 0 && !this.modalOpen) {
                        this.moveDirection = keyCode;
                    }
                }
                break;
            case -1:
                //scroll down
                if (this.paintHelp) {
                    // Mirror of key -2. The help text falls back to 20, and the menu selection
                    // moves back, wrapping from the first available row to 5.
                    this.helpScroll = this.helpScroll < 20 ? this.helpScroll + 13 : this.helpScroll;
                } else if (this.screenIndex == 0 && !paintCredits) {
                    this.mainMenuIdx = (byte) (this.mainMenuIdx > (!this.continuePossible ? 1 : 0) ? this.mainMenuIdx - 1 : 5);
                } else if (this.screenIndex == 1) {
                    if (this.editingName || enteringTarget) {
                        nameCharIdx = (byte) ((nameCharIdx + 13) % 26);
                    } else {
                        this.gamemode = (byte) (1 - this.gamemode);
                    }
                } else if (this.playerPos == this.targetPos) {
                    if (this.currentIndex != 0 && !this.modalOpen) {
                        this.moveDirection = keyCode;
                    }
                }
                break;
            case KEY_POUND:
                // '#' clears the name while editing it; in cheat mode it takes 500 from the AI
                // instead.
                if (this.editingName) {
                    name = "";
                } else if (this.cheatMode) {
                    this.aiPlayer.money -= 500;
                }
                break;
            case KEY_STAR:
                if (this.cheatMode) {
                    this.humanPlayer.money -= 500;
                }
                break;
            case KEY_NUM0:
                // Key 0 toggles movement mode only while the human is idle with no dialog open,
                // and then shows the info box. During movement or the roll on the game screen it
                // turns cheat mode off. If cheat mode is still on afterwards, forced dice is
                // toggled as well.
                if (this.playerPos == this.targetPos && this.awaitingInput) {
                    if (!buyPrompt && !buildMode && !this.modalOpen && !choicePending && !this.infoShown && this.screenIndex == 2) {
                        this.infoShown = true;
                        this.fastMove = !this.fastMove;
                        this.stepX = this.fastMove ? 40 : 4;
                        this.stepY = this.fastMove ? 20 : 2;
                    }
                } else if (this.screenIndex == 2 && this.cheatMode) {
                    this.cheatMode = false;
                }
                if (this.cheatMode) {
                    this.forcedDice = !this.forcedDice;
                }
                break;
            case KEY_NUM1:  //choice 1
                // Choice 1. For an extra turn, extraTurnPrompt stays set, so dismissing the
                // message sets canRoll and the roll check accepts it. For a bonus, tempAmount is
                // paid out.
                if (this.extraTurnPrompt && choicePending) {
                    choicePending = false;
                    message = "You got another chance to roll dice!";
                    okLabel = "Continue";
                    this.modalOpen = true;
                } else if (this.bonusPrompt && choicePending) {
                    choicePending = false;
                    this.currentPlayer.money += this.tempAmount;
                    this.currentPlayer.bonus += this.tempAmount;
                    message = new StringBuffer().append("You got bonus prize! Amount : $").append(this.tempAmount).toString();
                    okLabel = "Continue";
                    this.modalOpen = true;
                    this.bonusPrompt = false;
                } else if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 1;
                }
                break;
            case KEY_NUM2:  //choice 2
                // In menus key 2 acts like key -1. In a choice prompt it picks the insurance
                // shield or the jail free card. If the player already holds one, an error message
                // is shown and the choice stays pending, so confirmAction shows it again.
                if (this.paintHelp) {
                    this.helpScroll = this.helpScroll < 20 ? this.helpScroll + 13 : this.helpScroll;
                } else if (this.screenIndex == 0 && !paintCredits) {
                    this.mainMenuIdx = (byte) (this.mainMenuIdx > (!this.continuePossible ? 1 : 0) ? this.mainMenuIdx - 1 : 5);
                } else if (this.screenIndex == 1) {
                    if (this.editingName || enteringTarget) {
                        nameCharIdx = (byte) ((nameCharIdx + 13) % 26);
                    } else {
                        this.gamemode = (byte) (1 - this.gamemode);
                    }
                } else if (this.extraTurnPrompt && choicePending) {
                    if (this.currentPlayer.insuranceShield) {
                        message = "You already have insurance shield!";
                        errorShown = true;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        this.modalOpen = true;
                        choicePending = false;
                        this.extraTurnPrompt = false;
                        this.currentPlayer.insuranceShield = true;
                        message = "You got insurance shield!";
                        okLabel = "Continue";
                    }
                } else if (this.bonusPrompt && choicePending) {
                    if (this.currentPlayer.jailFreeCard) {
                        message = "You already have jail free card!";
                        errorShown = true;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        choicePending = false;
                        this.bonusPrompt = false;
                        this.currentPlayer.jailFreeCard = true;
                        message = "You got Jail free card!";
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                } else if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 2;
                }
                break;
            case KEY_NUM3:
                if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 3;
                }
                break;
            case KEY_NUM4:
                if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 4;
                }
                break;
            case KEY_NUM6:
                if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 6;
                }
                break;
            case KEY_NUM7:
                if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 7;
                    // Keys 7 and 9 force a roll of 7 or 9 and also add 500 to the human or the AI.
                    this.humanPlayer.money += 500;
                }
                break;
            case KEY_NUM8:
                if (this.paintHelp) {
                    this.helpScroll = this.helpScroll > -110 ? this.helpScroll - 13 : this.helpScroll;
                } else if (this.screenIndex == 0 && !paintCredits) {
                    this.mainMenuIdx = (byte) (this.mainMenuIdx < 5 ? this.mainMenuIdx + 1 : (!this.continuePossible ? 1 : 0));
                } else if (this.screenIndex == 1) {
                    if (this.editingName || enteringTarget) {
                        nameCharIdx = (byte) ((nameCharIdx + 13) % 26);
                    } else {
                        this.gamemode = (byte) (1 - this.gamemode);
                    }
                } else if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 8;
                }
                break;
            case KEY_NUM9:
                if (this.cheatMode) {
                    this.forcedDice = true;
                    this.diceValue = 9;
                    this.aiPlayer.money += 500;
                }
                break;
            default:
                break;
        }

        this.repaint();
    }

    private static void exitGame() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();
        // Cancels the clock, then asks the midlet to shut down through destroyApp(false).
        midlet.destroyApp(false);
    }

    private final void drawWrappedText(Graphics graphics, String text, int x, int y, int lineHeight) {
        // A trailing space makes sure the last word ends at a space. "AB CD" becomes "AB CD " and
        // is drawn as "AB " then "CD ". Drawing word by word lets drawText wrap at word
        // boundaries, with textX and textY carrying the pen between words.
        String padded = new StringBuffer().append(text).append(" ").toString();
        this.textX = x;
        this.textAnchorX = x;
        this.textY = y;
        int offset = 0;
        int nextSpace;

        do {
            nextSpace = padded.indexOf(" ", offset);
            String word = padded.substring(offset, nextSpace + 1);
            // Font 1 is used for help and credits, font 0 everywhere else.
            this.drawText(!this.paintHelp && !paintCredits ? 0 : 1, graphics, word, false, this.textX, this.textY, lineHeight);
        } while ((offset = nextSpace + 1) < padded.length());
    }

    /**
     * In measure mode it only returns the pixel width and never touches graphics or the pen
     * fields, which is why updateStatus can pass null. In draw mode it wraps, draws the glyphs and
     * stores the final pen position in textX and textY.
     */
    private int drawText(int font, Graphics graphics, String string, boolean measure, int x, int y, int lineHeight) {
        int penX = x;
        int penY = y;

        // wrap to a new line when the word does not fit
        if (!measure && penX + this.drawText(font, graphics, string, true, x, y, 0) > 240 - (this.paintHelp ? 5 : 0) && (font == 0 || this.paintHelp)) {
            penY += lineHeight;
            int start = this.textAnchorX;
            this.textX = start;
            x = start;
            penX = start;
        }
        int strlen = string.length();
        for (int l = 0; l < strlen; ++l) {
            char c = string.charAt(l);
            // A '+' starts a new line at the anchor, and a space advances 4 pixels without
            // drawing.
            if (c == '+') {
                penX = this.textAnchorX;
                penY += lineHeight;
            } else if (c == ' ') {
                penX += 4;
            } else {
                // Glyph widths come from consecutive offsets, with a 1 pixel gap after each glyph.
                // Characters below ' ' or beyond the table's last entry have no glyph, so callers
                // pass only characters the strip covers.
                int glyph = c - ' ';
                int width = glyphOffsets[font][glyph + 1] - glyphOffsets[font][glyph];

                // In help, glyphs are drawn only between y 9 and 300, so scrolled text stays off
                // the arrow rows. Glyphs are 14 pixels high in font 0 and 10 in font 1.
                if (!measure && (this.paintHelp && penY > 9 && penY + (font == 0 ? 14 : 10) < 300 || !this.paintHelp)) {
                    Board.drawSprite(graphics, this.fonts[font], penX, penY, width, font == 0 ? 14 : 10, glyphOffsets[font][glyph], 0);
                }

                penX += width + 1;
            }
        }

        if (!measure) {
            graphics.setClip(0, 0, maxX, maxY);
            this.textX = penX;
            this.textY = penY;
        }

        // Width of what was laid out. After a wrap it is measured from the anchor, because x was
        // reset there.
        return penX - x;
    }

    private void drawMenu(Graphics graphics) {
        // While the splash runs, each frame is centred on white. After it, screens[1] is the menu
        // backdrop.
        if (this.splashIndex < this.splashCount) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.screens[this.splashIndex], 240 - this.screens[this.splashIndex].getWidth() >> 1, 320 - this.screens[this.splashIndex].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(this.screens[1], 240 - this.screens[1].getWidth() >> 1, 320 - this.screens[1].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);

        if (!this.editingName && !enteringTarget) {
            // The menu panel starts 15 pixels lower when there is no Continue row.
            int y = 185 + (this.continuePossible && this.screenIndex != 1 ? 0 : 15);
            graphics.setClip(0, y, 240, 110 - (this.continuePossible && this.screenIndex != 1 ? 0 : 15));
            graphics.drawImage(this.scoreBg, 0, y, Graphics.TOP | Graphics.LEFT);
        }

        if (this.screenIndex == 0) {
            if (paintCredits) {
                // credits
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.screens[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                // Each '+' breaks the line, and the runs of spaces indent lines, since each space
                // advances 4 pixels.
                message = "    TECHNICAL DIRECTOR+         Alex Morgan ++        PROGRAMMING+          Jordan Pike ++            GRAPHICS+       Casey Brook+    T.Robin Lane Hale++             PORTING+             Sam++       SOUND EFFECTS+           Riley Hart ++            TESTING+          Drew Ellis";
                this.drawWrappedText(graphics, message, 40, 42, 13);
                return;
            }

            if (!this.paintHelp) {
                //draw main menu
                int y = 193 + this.mainMenuIdx * 15;
                graphics.setClip(0, y, 240, this.screens[5].getHeight());
                graphics.drawImage(this.screens[5], 0, y, Graphics.TOP | Graphics.LEFT);

                // The clip hides the Continue label when there is no game to continue.
                graphics.setClip(240 - this.screens[3].getWidth() >> 1, 195 + (!this.continuePossible ? 15 : 0), 156, 100);
                graphics.drawImage(this.screens[3], 240 - this.screens[3].getWidth() >> 1, 195, Graphics.TOP | Graphics.LEFT);

                graphics.setClip((240 - this.screens[3].getWidth() >> 1) + 47, 225, 14, 10);
                // The audio icon strip holds two 14-pixel frames; shifting the image left by 14
                // shows the second one when audio is off.
                graphics.drawImage(this.screens[4], (240 - this.screens[3].getWidth() >> 1) + 47 - (this.audio ? 0 : 14), 225, Graphics.TOP | Graphics.LEFT);
                return;
            }

            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.screens[2], 0, 0, Graphics.TOP | Graphics.LEFT);
            // An arrow is drawn at the top while text is hidden above, and at the bottom until the
            // text has reached its lowest scroll.
            if (this.helpScroll < 20) {
                graphics.setClip(120, 5, 14, 9);
                graphics.drawImage(this.scrollArrows, 120, 5, Graphics.TOP | Graphics.LEFT);
            }
            message = "Game description :+   This is a business game. The objective of the game is to get more money and beat your opponent.Play and feel like a business man.++How to play?+   You have to press fire key to roll the dice, so that you will move to one block to another block. For each block, different actions will be performed. You can scroll and view the map before you rolling the dice.++Hints:+   * Your total amount will be the sum of cash amount property value.+   * Try to buy site and build buildings, so that you can collect rent amount from your opponent.+   * Try to get insurance shield, so that you can escape from theft.+   * Try to get jail free card, so that you will be released from jail without any fine.+   * If you not have enough money, you can sell your own building to get money.++                    * * * * *";
            this.drawWrappedText(graphics, message, 10, this.helpScroll, 13);

            if (this.helpScroll > -110) {
                graphics.setClip(120, 305, 14, 9);
                graphics.drawImage(this.scrollArrows, 120, 296, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (this.screenIndex == 1 && !this.editingName && !enteringTarget) {
                //mode selection: time / amount
                int y = 248 + this.gamemode * 15;
                graphics.setClip(0, y, 240, this.screens[5].getHeight());
                graphics.drawImage(this.screens[5], 0, y, Graphics.TOP | Graphics.LEFT);

                //paint mode description
                graphics.setClip(240 - this.screens[6].getWidth() >> 1, 226, 104, 52);
                graphics.drawImage(this.screens[6], 240 - this.screens[6].getWidth() >> 1, 226, Graphics.TOP | Graphics.LEFT);
                return;
            }

            if (this.editingName) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.scoreBg, 0, 0, Graphics.TOP | Graphics.LEFT);

                int bx = 240 - this.nameBox.getWidth() >> 1;
                int by = 320 - this.nameBox.getHeight() >> 1;

                graphics.drawImage(this.nameBox, bx, by, Graphics.TOP | Graphics.LEFT);
                // The cursor moves 13 pixels per column and 21 per row. Index 15 ('P') is column
                // 2, row 1, so it is drawn at bx + 29, by + 23.
                graphics.drawImage(this.nameCursor, bx + 3 + nameCharIdx % 13 * 13, by + 2 + nameCharIdx / 13 * 21, Graphics.TOP | Graphics.LEFT);

                this.drawText(0, graphics, "Name : ", false, 65, 257, 0);
                this.drawText(0, graphics, name, false, 120, 257, 0);
                this.drawText(0, graphics, "Start", false, 0, 306, 0);
                String txt = "Press '#' to clear";
                // Measures first, then centres with (240 - width) >> 1.
                this.drawText(1, graphics, txt, false, 240 - this.drawText(1, graphics, txt, true, 0, 0, 0) >> 1, 278, 0);
                return;
            }

            if (enteringTarget) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(this.scoreBg, 0, 0, Graphics.TOP | Graphics.LEFT);

                if (this.gamemode == 0) {
                    String txt = Integer.toString(this.targetAmount);
                    int x = 240 - this.drawText(0, graphics, txt, true, 0, 0, 0) >> 1;

                    // The side arrows show only when the value can still move that way: above
                    // 80000 for down and below 190000 for up.
                    if (this.targetAmount > 80000) {
                        graphics.setClip(x - 20, 282, 9, 14);
                        graphics.drawImage(this.sideArrows, x - 20, 282, Graphics.TOP | Graphics.LEFT);
                    }

                    this.drawText(0, graphics, "Target Amount", false, 240 - this.drawText(0, graphics, "Target Amount", true, 0, 0, 0) >> 1, 265, 0);
                    this.drawText(0, graphics, txt, false, 240 - this.drawText(0, graphics, txt, true, 0, 0, 0) >> 1, 282, 0);

                    int b = this.drawText(1, graphics, txt, true, 0, 0, 0);

                    if (this.targetAmount < 190000) {
                        graphics.setClip(x + b + 10, 282, 9, 14);
                        graphics.drawImage(this.sideArrows, x + b + 10 - 9, 282, Graphics.TOP | Graphics.LEFT);
                    }
                    return;
                }

                // Time arrows follow the same rule for minutes 4 to 179. The value shown is
                // minutes + 1.
                if (minutes > 5) {
                    graphics.setClip(148, 278, 9, 14);
                    graphics.drawImage(this.sideArrows, 148, 278, Graphics.TOP | Graphics.LEFT);
                }
                this.drawText(0, graphics, "Time(mins) : ", false, 60, 278, 0);
                this.drawText(0, graphics, Integer.toString(minutes + 1), false, 58 + 103, 278, 0);

                int b = this.drawText(1, graphics, Integer.toString(minutes + 1), true, 0, 0, 0);

                if (minutes <= 175) {
                    graphics.setClip(58 + 101 + b + 5, 278, 9, 14);
                    graphics.drawImage(this.sideArrows, 58 + 101 + b + 5 - 9, 278, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Rebuilds the scrolling line for both players: property value plus any remaining loan turns,
     * each block wrapped in asterisks. It measures the width in font 1 so updateScroll knows when
     * the tail has come into view.
     */
    private final void updateStatus() {
        status = "*** ";
        for (int i = 0; i < 2; ++i) {
            Player p = this.players[i];
            status = new StringBuffer().append(status).append(p.name).append("'s property value: $").append(p.propertyValue).toString();

            if (p.hasPersonalLoan) {
                status = new StringBuffer().append(status).append("No.of remaining personal loan turns: ").append(p.personalLoanTurns).toString();
            }

            if (p.hasHomeLoan) {
                status = new StringBuffer().append(status).append("No.of remaining home loan turns: ").append(p.homeLoanTurns).toString();
            }

            status = new StringBuffer().append(status).append(" ***  ").toString();
        }
        statusWidth = this.drawText(1, null, status, true, 0, 0, 0);
    }

    /**
     * Drawing order: black fill and centring, resume screen or menu if active, then board,
     * players, turn pointer, money rows, clock, status line, info box, dice, dialog, game-over
     * table and cheat marker. Later items overlap earlier ones.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, maxX, maxY);
        graphics.translate(this.offsetX, this.offsetY);
        if (this.showingSplash) {
            graphics.setColor(0, 54, 121);
            graphics.fillRect(0, 0, maxX, maxY);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(0, 0, maxX - 1, maxY - 1);
            graphics.drawString("Press keypad 5 or Fire", 15, 150, Graphics.TOP | Graphics.LEFT);
            return;
        }

        if (this.screenIndex < 2) {
            this.drawMenu(graphics);
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, maxX, maxY);

        Board.draw(graphics);

        int px;
        int py;

        for (int loop = 0; loop < this.players.length; ++loop) {
            Player p = this.players[loop];
            px = Board.originX + p.drawX;
            py = Board.originY + p.drawY;

            if (p.visible) {
                // The facing picks the column through frames and spriteOffsets, and spriteRow
                // picks a 28-pixel row for the walking direction. The sprite is drawn 28 pixels
                // above the point so its base sits there. Facing 1 gives column 18 with width 15.
                Board.drawSprite(graphics, this.playerSprites[loop], px, py - 28, spriteOffsets[frames[p.facing] + 1] - spriteOffsets[frames[p.facing]], 28, spriteOffsets[frames[p.facing]], p.spriteRow * 28);
            }
        }

        if (!buyPrompt && !buildMode && !this.modalOpen && !choicePending) {
            graphics.setClip(0, 0, 240, 33);
            graphics.drawImage(this.turnPointerBg, 0, 0, Graphics.TOP | Graphics.LEFT);

            int pointerIndex = this.currentIndex < 0 ? 0 : this.currentIndex;
            graphics.setClip(0, 2 + pointerIndex * 15, 240, 14);
            graphics.drawImage(this.turnPointer, 0, 2 + pointerIndex * 15, Graphics.TOP | Graphics.LEFT);
        }

        for (int loop = 0; loop < this.players.length; ++loop) {
            Player p = this.players[loop];
            this.drawText(0, graphics, p.name, false, 2, 3 + loop * 15, 0);

            // Money starts at x 127 in amount mode, to leave room for "/target", and at x 178 in
            // time mode.
            int x = 130 - (this.gamemode == 0 ? 68 : 17) + 65;

            this.drawWrappedText(graphics, new StringBuffer().append("$").append(p.money).append(this.gamemode == 0 ? new StringBuffer().append("/").append(this.targetAmount).toString() : "").toString(), x, 3 + loop * 15, 0);

            // Held cards are drawn as 11-pixel icons stepping 13 pixels left of the money. The
            // shield uses the strip's second icon.
            if (p.jailFreeCard) {
                x -= 13;
                graphics.setClip(x, 3 + loop * 15, 11, 11);
                graphics.drawImage(this.icons, x, 3 + loop * 15, Graphics.TOP | Graphics.LEFT);
            }

            if (p.insuranceShield) {
                x -= 13;
                graphics.setClip(x, 3 + loop * 15, 11, 11);
                graphics.drawImage(this.icons, x - 11, 3 + loop * 15, Graphics.TOP | Graphics.LEFT);
            }
        }

        //clock
        switch (this.gamemode) {
            case 1:
                graphics.setClip(0, 32, 64, 17);
                graphics.drawImage(this.clock, 0, 32, Graphics.TOP | Graphics.LEFT);
                this.drawText(0, graphics, new StringBuffer().append(hours).append(":").append(minutes < 10 ? "0" : "").append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).toString(), false, 1, 34, 0);
                break;
            default:
                break;
        }

        this.drawText(1, graphics, status, false, statusX, 309, 0);

        if (showStatusCopy) {
            // The second copy follows the first 12 pixels after its end, so the line scrolls
            // without a gap.
            this.drawText(1, graphics, status, false, statusX + statusWidth + 12, 309, 0);
        }

        graphics.setClip(0, 0, 240, 320);

        if (this.infoShown) {
            this.messageBox.draw(graphics, this.movementModeMessage);
            this.drawText(0, graphics, "Continue", false, 0, 306, 10);
            return;
        }

        if (this.rolling) {
            graphics.drawImage(this.scoreBg, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Phases 0 to 2 show frames of the spinning dice, cut from spinningDice between
            // diceFrameOffsets entries. Phase 3 shows the rolled face, 33 pixels per face.
            if (this.rollPhase != 3) {
                // Spinning frames are cut from the dice strip. Phase 1 clips at (84, 114) to a
                // width of 67 - 34 = 33 and shifts the image 34 pixels left.
                graphics.setClip(dicePositions[this.rollPhase][0], dicePositions[this.rollPhase][1], diceFrameOffsets[this.rollPhase + 1] - diceFrameOffsets[this.rollPhase], 35);
                graphics.drawImage(this.spinningDice, dicePositions[this.rollPhase][0] - diceFrameOffsets[this.rollPhase], dicePositions[this.rollPhase][1], Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(dicePositions[3][0], dicePositions[3][1], 33, 35);
                // Faces are 33 pixels apart, so face index 4 shifts the strip 132 pixels left.
                graphics.drawImage(this.diceNumbers, dicePositions[3][0] - this.rolledValue * 33, dicePositions[3][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        if (buyPrompt || buildMode || this.modalOpen || choicePending) {
            this.drawDialog(graphics);
        }

        if (this.gameOver && !this.modalOpen) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.menuBanner, 240 - this.menuBanner.getWidth() >> 1, 320 - this.menuBanner.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            int titleX = 240 - this.drawText(0, graphics, playerWon ? "You won!!!" : "You lost!!!", true, 0, 0, 0) >> 1;

            this.drawText(0, graphics, playerWon ? "You won!!!" : "You lost!!!", false, titleX, 20, 0);

            this.drawText(1, graphics, name, false, 80, 70, 0);
            this.drawText(1, graphics, "AI", false, 165, 70, 0);

            this.drawText(1, graphics, "Amount", false, 5, 100, 0);
            this.drawText(1, graphics, "Property", false, 5, 115, 0);
            this.drawText(1, graphics, "Buildings", false, 5, 130, 0);
            this.drawText(1, graphics, "Bonus", false, 5, 145, 0);
            this.drawText(1, graphics, "Loan", false, 5, 160, 0);
            this.drawText(1, graphics, "Rental", false, 5, 175, 0);
            this.drawText(1, graphics, "Rent paid", false, 5, 190, 0);
            this.drawText(1, graphics, "Theft", false, 5, 205, 0);
            this.drawText(1, graphics, "Tax", false, 5, 220, 0);

            // The game-over table shows the human's totals in the column at x 85 and the AI's at x
            // 165.
            this.humanPlayer = this.players[0];
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.money), false, 85, 100, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.propertyValue), false, 85, 115, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.clubs + this.humanPlayer.hotels + this.humanPlayer.houses + this.humanPlayer.resorts), false, 85, 130, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.bonus), false, 85, 145, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.loan), false, 85, 160, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.rentalIncome), false, 85, 175, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.rentPaid), false, 85, 190, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.theft), false, 85, 205, 0);
            this.drawText(1, graphics, Integer.toString(this.humanPlayer.tax), false, 85, 220, 0);

            this.aiPlayer = this.players[1];
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.money), false, 165, 100, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.propertyValue), false, 165, 115, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.clubs + this.aiPlayer.hotels + this.aiPlayer.houses + this.aiPlayer.resorts), false, 165, 130, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.bonus), false, 165, 145, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.loan), false, 165, 160, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.rentalIncome), false, 165, 175, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.rentPaid), false, 165, 190, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.theft), false, 165, 205, 0);
            this.drawText(1, graphics, Integer.toString(this.aiPlayer.tax), false, 165, 220, 0);
        }

        if (this.cheatMode) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("*", 10, 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Charges the building cost, adds it to property value and counts the new building.
     * buildingType selects which counter grows.
     */
    private final void addBuilding(int level, int buildingType) {
        this.currentPlayer.money -= buildCosts[level];
        this.currentPlayer.propertyValue += buildCosts[level];
        this.countBuilding(buildingType, 1);
    }

    /**
     * Adds n to the current player's count of buildings of the given level; level 0 has none.
     */
    private final void countBuilding(int level, int n) {
        if (level == 1) {
            this.currentPlayer.houses += n;
        } else if (level == 2) {
            this.currentPlayer.hotels += n;
        } else if (level == 3) {
            this.currentPlayer.clubs += n;
        } else if (level == 4) {
            this.currentPlayer.resorts += n;
        }
    }

    /**
     * Handles the cancel key for the open dialog. Declining an offer closes it. Choosing Jail at
     * the jail prompt locks the player for 2 turns. Cancelling a sale that is not compulsory
     * closes it and, if money now allows, retries the square. Cancelling the build dialog closes
     * it.
     */
    private final void cancelAction() {
        Site s = Board.sites[this.targetPos];

        if (buyPrompt) {
            switch (s.level) {
                // Falls through on purpose: Jail locks the player for 2 turns and then closes like
                // any other refusal.
                case 5:  //go to prison
                    this.currentPlayer.locked = true;
                    this.currentPlayer.lockTurns = 2;
                case 0: //site
                case 1: //house
                case 2: //hotel
                case 3: //club
                case 4: //resort
                case 6: //home loan
                case 7: //home loan
                case 8: //personal loan
                    buyPrompt = false;
                    choicePending = false;
                    this.sellPrompt = false;
                    // For the human isAiTurn is false, so the loop moves on to the AI. canRoll is
                    // set only when the roll is being handed back to the human.
                    if ((this.awaitingInput = this.isAiTurn)) {
                        this.canRoll = true;
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        if (buildMode) {
            if (this.sellPrompt && !compulsorySale) {
                buildMode = false;
                this.sellPrompt = false;
                // A loan instalment sale hands control back to the run loop waiting on dialogWait.
                if (this.pendingAction == 3) {
                    dialogWait = false;
                    return;
                }

                // Retries only if the square can now be afforded: at least 2000 for a free site,
                // or 6000 for a house on one's own bare site. For other square types allow stays
                // true and the square is handled again.
                boolean allow = true;
                if (s.level == 0) { //site
                    if (s.owner != -1) {
                        if (this.currentPlayer.money < buildCosts[1]) {
                            allow = false;
                        }
                    } else if (s.owner == -1 && this.currentPlayer.money < this.sitePrice) {
                        allow = false;
                    }
                }

                // An upgrade shortage (pendingAction 4) ends the turn without offering the upgrade
                // again.
                if (!allow || this.pendingAction == 4) {
                    if ((this.awaitingInput = this.isAiTurn)) {
                        this.canRoll = true;
                    }
                    return;
                }

                this.processTile(s.level);
            } else if (!this.sellPrompt) {
                buildMode = false;
                if ((this.awaitingInput = this.isAiTurn)) {
                    this.canRoll = true;
                }
                this.buildPrompt = false;
            }
        }
    }

    /**
     * Handles the confirm key for the top dialog, checked in order: the yes/no offer, then the
     * build or sale dialog, then a plain message.
     */
    private final void confirmAction() {
        Site s = Board.sites[this.targetPos];

        if (buyPrompt) {
            switch (s.level) {
                case 0: //site
                    if (this.currentPlayer.money >= this.sitePrice) {
                        s.owner = (byte) this.currentPlayer.id;
                        this.currentPlayer.money -= this.sitePrice;
                        this.currentPlayer.propertyValue += this.sitePrice;

                        // Leftover money of at least 6000 opens the build dialog straight away.
                        // With 9000 before buying, 7000 remains, which is enough.
                        if (this.currentPlayer.money >= buildCosts[1]) {
                            buildMode = true;
                            this.buildLevel = 1;

                            message = " ";

                            message = new StringBuffer().append(message).append(messages[4 + this.buildLevel]).append("+").toString();
                            message = new StringBuffer().append(message).append("Construction cost : ").append("$ ").append(buildCosts[this.buildLevel]).toString();
                            message = new StringBuffer().append(message).append("+Rent : ").append("$ ").append(rentCosts[this.buildLevel]).toString();

                            okLabel = "Build";
                            cancelLabel = "Cancel";
                            this.buildPrompt = true;
                        } else {
                            message = "You have bought this site! You do not have enough money to build buildings!";
                            errorShown = true;
                            okLabel = "Continue";
                            this.modalOpen = true;
                        }
                    } else {
                        message = "You do not have enough money to buy this site!";
                        errorShown = true;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    // Upgrades one level and moves the building count from the old type to the new
                    // one.
                    this.currentPlayer.money -= this.upgradeCost;
                    this.currentPlayer.propertyValue += this.upgradeCost;
                    this.countBuilding(s.level, -1);
                    s.level = (byte) (s.level + 1);
                    this.countBuilding(s.level, 1);

                    message = "You have upgraded your property!";
                    this.modalOpen = true;
                    okLabel = "Continue";
                    break;
                case 5: //jail
                    // Bail costs 5000. If the player is short but owns sites, a sale is offered
                    // toward the fine. Otherwise bail fails, and dismissing the message shows the
                    // jail choice again through processTile(5).
                    if (this.currentPlayer.money >= 5000) {
                        this.currentPlayer.money -= 5000;
                        this.currentPlayer.fines += 5000;
                        message = "You have been bailed!";
                    } else if (this.collectOwnedSites(this.currentPlayer)) {
                        this.pendingAction = 2;
                        this.shortfall = 5000 - this.currentPlayer.money;
                        message = "You do not have enough money to pay fine! So you may sell any of your own buildings";
                        errorShown = true;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        message = "You do not have enough money to bail!";
                        this.bailFailed = true;
                        this.pendingAction = 6;
                        buyPrompt = false;
                        errorShown = true;
                    }

                    okLabel = "Continue";
                    this.modalOpen = true;
                    break;
                case 6:
                case 7:
                    // Home loans run 15 turns; personal loans run 10.
                    this.currentPlayer.hasHomeLoan = true;
                    this.currentPlayer.money += this.homeLoanAmount;
                    this.currentPlayer.loan += this.homeLoanAmount;
                    this.currentPlayer.homeLoanTurns = 15;
                    message = new StringBuffer().append("You got home loan!").append("Amount : $ ").append(this.homeLoanAmount).toString();
                    this.modalOpen = true;
                    okLabel = "Continue";
                    break;
                case 8:
                    this.currentPlayer.hasPersonalLoan = true;
                    this.currentPlayer.money += this.personalLoanAmount;
                    this.currentPlayer.loan += this.personalLoanAmount;
                    this.currentPlayer.personalLoanTurns = 10;
                    message = new StringBuffer().append("You got personal loan!").append("Amount : $ ").append(this.personalLoanAmount).toString();
                    this.modalOpen = true;
                    okLabel = "Continue";
                    break;
                default:
                    break;
            }
            buyPrompt = false;
            return;
        }

        if (buildMode) {
            if (this.buildPrompt) {
                String type = "";
                // If the chosen level is affordable, the site takes that level and is charged. If
                // not, pendingAction 0 with errorShown makes the dismissal open a sale offer.
                if (this.currentPlayer.money >= buildCosts[this.buildLevel]) {
                    s.level = (byte) this.buildLevel;

                    type = s.level == 1 ? "house" : (s.level == 2 ? "hotel" : (s.level == 3 ? "club" : "resort!"));

                    this.addBuilding(this.buildLevel, s.level);

                    message = new StringBuffer().append("You have built a ").append(type).append("!").toString();
                    this.buildPrompt = false;
                    buildMode = false;
                } else {
                    type = messages[4 + this.buildLevel].toLowerCase();
                    message = new StringBuffer().append("You do not have enough money to build ").append(type).append("!").toString();
                    this.buildPrompt = false;
                    buildMode = false;
                    this.pendingAction = 0;
                    errorShown = true;
                }

                okLabel = "Continue";
                this.modalOpen = true;
                return;
            }

            int siteIndex = this.ownedSites[this.selectedSite];
            Site sold = Board.sites[siteIndex];

            // Sells the selected site back to the bank: its building count drops, ownership and
            // level reset, and the sale value is paid and taken off the shortfall.
            this.countBuilding(sold.level, -1);

            sold.level = 0;
            sold.owner = -1;
            this.currentPlayer.money += this.buildingWorth;
            this.shortfall -= this.buildingWorth;
            // Property value drops by the full undiscounted value. A worth of 6400 removes 6400 *
            // 10 / 8 = 8000.
            this.currentPlayer.propertyValue -= this.buildingWorth * 10 / 8;
            // After a sale, only a player holding a loan must keep selling, and only while a
            // shortfall remains.
            compulsorySale = !this.currentPlayer.hasPersonalLoan && !this.currentPlayer.hasHomeLoan ? false : this.shortfall > 0;
            // If the human still owns sites, the browser reopens at the first one, so more can be
            // sold.
            if (this.collectOwnedSites(this.humanPlayer)) {
                this.selectedSite = 0;
                this.sellPrompt = true;

                message = " ";
                message = new StringBuffer().append(message).append(this.selectedSite).append("+").toString();

                int nextIndex = this.ownedSites[this.selectedSite];
                Site s1 = Board.sites[nextIndex];
                this.buildingWorth = (this.sitePrice + (s1.level != 0 || s1.owner == -1 ? buildCosts[s1.level] : 0)) * 80 / 100;
                message = new StringBuffer().append(message).append("Site name : ").append(Board.siteNames[nextIndex]).append("+").toString();
                message = new StringBuffer().append(message).append("Building worth : ").append("$ ").append(this.buildingWorth).toString();

            } else if (!compulsorySale) {
                dialogWait = false;
                buildMode = false;
                this.sellPrompt = false;
                // After a loan EMI sale the released run loop handles the square.
                if (this.pendingAction == 3) {
                    return;
                }
                this.processTile(s.level);
            } else if (this.pendingAction != 1 && this.pendingAction != 3) {
                buildMode = false;
                this.sellPrompt = false;
                if (this.pendingAction == 4) {
                    if ((this.awaitingInput = this.isAiTurn)) {
                        this.canRoll = true;
                    }
                    return;
                }
                this.processTile(s.level);
            } else {
                // With no sites left and rent or a loan instalment still unpaid, the game is lost.
                buildMode = false;
                bankrupt = true;
                message = "You do not have enough money and own buildings. So the game will get over!!!";
                this.modalOpen = true;
                okLabel = "Continue";
            }

        } else if (this.modalOpen) {
            this.modalOpen = false;
            // The first dismissal in a game is the intro dialog, which only unlocks rolling.
            if (firstTurn) {
                firstTurn = false;
                return;
            }

            // Dismissing a bankruptcy message releases any waiting loop and marks the game ended;
            // checkWinner then decides it by net worth.
            if (bankrupt) {
                this.modalOpen = false;
                bankrupt = false;
                dialogWait = false;
                gameEnded = true;
                errorShown = false;
                return;
            }

            if (this.bailFailed) {
                this.bailFailed = false;
                errorShown = false;
                // pendingAction 0 here comes from the no-money, no-sites branch for building on
                // one's own site, and returns at once. Otherwise it is a failed bail, and the jail
                // choice is shown again.
                if (this.pendingAction == 0) {
                    return;
                }
                this.processTile(5);
                return;
            }

            // A refused choice, such as a card already held, shows the same two options again.
            if (this.bonusPrompt && errorShown) {
                message = new StringBuffer().append("Select your choice:+").append("     1. Bonus ($ ").append(this.tempAmount).append(")+     2. Jail free card+Press 1 or 2 select...").toString();
                choicePending = true;
                errorShown = false;
                return;
            }

            if (this.extraTurnPrompt && errorShown) {
                this.extraTurnPrompt = true;
                message = "Select your choice:+     1. Extra turn+     2. Insurance shield+Press 1 or 2 select...";
                choicePending = true;
                errorShown = false;
                return;
            }

            // A shortage message leads to the sale browser, which is compulsory for rent or a loan
            // instalment. Browsing starts at the first owned site.
            if (errorShown) {
                this.extraTurnPrompt = false;
                errorShown = false;
                compulsorySale = this.pendingAction == 1 || this.pendingAction == 3;
                if (this.collectOwnedSites(this.currentPlayer)) {
                    // Browsing starts at the first site; an earlier sale may have left a higher one.
                    this.selectedSite = 0;
                    message = " ";
                    message = new StringBuffer().append(message).append(this.selectedSite).append("+").toString();

                    int siteIndex = this.ownedSites[this.selectedSite];
                    Site s1 = Board.sites[siteIndex];
                    this.buildingWorth = (this.sitePrice + (s1.level != 0 || s1.owner == -1 ? buildCosts[s1.level] : 0)) * 80 / 100;
                    message = new StringBuffer().append(message).append("Site name : ").append(Board.siteNames[siteIndex]).append("+").toString();
                    message = new StringBuffer().append(message).append("Building worth : ").append("$ ").append(this.buildingWorth).toString();
                    this.sellPrompt = true;
                    okLabel = "Sell";
                    cancelLabel = "Cancel";
                    buildMode = true;
                    return;
                }
                // With no sites to sell, the turn passes on.
                if (!buildMode) {
                    this.awaitingInput = this.isAiTurn;
                    return;
                }
            } else if (!this.extraTurnPrompt && !errorShown) {
                // On an AI turn this returns the roll to the human. After the human's own turn it
                // leaves awaitingInput false, so the loop moves on to the AI.
                if ((this.awaitingInput = this.isAiTurn)) {
                    this.canRoll = true;
                    return;
                }
            } else if (this.extraTurnPrompt) {
                // After choosing an extra turn, canRoll lets the roll check accept another roll.
                this.canRoll = true;
            }
        }
    }

    /**
     * Rebuilds ownedSites for p, listing owned indices in board order and filling the rest with
     * -1, and sets ownedCount. Owning squares 3 and 7 gives [3, 7, -1, ...] and a count of 2. The
     * fixed size of 20 matches the 20 squares. It returns whether any site was found.
     */
    private final boolean collectOwnedSites(Player p) {
        this.ownedSites = null;
        System.gc();
        this.ownedSites = new int[20];
        for (int i = 0; i < Board.sites.length; ++i) {
            this.ownedSites[i] = -1;
        }
        int count = 0;
        boolean found = false;
        for (int i = 0; i < Board.sites.length; ++i) {
            if (Board.sites[i].owner == p.id) {
                this.ownedSites[count] = i;
                count++;
                found = true;
            }
        }
        this.ownedCount = count;
        return found;
    }

    /**
     * Sets up the human's response to the square landed on. Money changes at once for rent, tax
     * and theft; offers wait for confirmAction or cancelAction. It always ends with canRoll false.
     */
    private final void processTile(int type) {
        Site s;
        boolean allow;
        Player p;

        switch (type) {
            case 0: //site
                s = Board.sites[this.targetPos];
                if (s.owner == -1) {
                    // A free site is offered if affordable. Otherwise, if the player owns sites, a
                    // sale toward the price is offered: with 1500 in hand the shortfall is 500.
                    // Without sites, only a message is shown.
                    allow = this.currentPlayer.money >= this.sitePrice;
                    if (allow) {
                        message = new StringBuffer().append("Site Name : ").append(Board.siteNames[this.targetPos]).toString();
                        message = new StringBuffer().append(message).append("+Site Cost : ").append(this.sitePrice).append("+").toString();
                        message = new StringBuffer().append(message).append("Want to buy this site?").toString();

                        okLabel = "Yes";
                        cancelLabel = "No";
                        buyPrompt = true;
                    } else if (this.collectOwnedSites(this.currentPlayer)) {
                        message = "You do not have enough money to buy this site! So you may sell any of your own buildings and buy this site.";
                        this.pendingAction = 0;
                        this.shortfall = this.sitePrice - this.currentPlayer.money;
                        errorShown = true;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        message = "You do not have enough money to buy this site!";
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                } else if (s.owner != this.currentPlayer.id) {
                    p = this.players[s.owner];
                    // An opponent's bare site charges rentCosts[0], which is 1000. The rent goes
                    // straight to the owner, and both players' totals are updated.
                    this.tempAmount = rentCosts[s.level];
                    if (this.currentPlayer.money >= this.tempAmount) {
                        this.currentPlayer.money -= this.tempAmount;
                        this.currentPlayer.rentPaid += this.tempAmount;
                        p.money += this.tempAmount;
                        p.rentalIncome += this.tempAmount;
                        message = new StringBuffer().append(this.currentPlayer.name).append(" paid $ ").append(this.tempAmount).append(" as rent!").toString();
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else if (this.collectOwnedSites(this.currentPlayer)) {
                        message = "You do not have enough money to pay rent! So you have to sell any of your own buildings.";
                        this.shortfall = this.tempAmount - this.currentPlayer.money;
                        compulsorySale = this.shortfall > 0;
                        errorShown = true;
                        this.pendingAction = 1;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        message = "You do not have enough money to pay rent and you do not have own buildings to sell! So the game will get over.";
                        bankrupt = true;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                } else {
                    // On one's own bare site a house (6000) is the cheapest build, so the dialog
                    // opens only when that much money is held.
                    allow = this.currentPlayer.money >= buildCosts[1];
                    if (allow) {
                        buildMode = true;
                        this.buildLevel = 1;

                        message = " ";

                        message = new StringBuffer().append(message).append(messages[4 + this.buildLevel]).append("+").toString();
                        message = new StringBuffer().append(message).append("Construction cost : ").append("$ ").append(buildCosts[this.buildLevel]).toString();
                        message = new StringBuffer().append(message).append("+Rent : ").append("$ ").append(rentCosts[this.buildLevel]).toString();

                        okLabel = "Build";
                        cancelLabel = "Cancel";
                        this.buildPrompt = true;
                    } else if (this.collectOwnedSites(this.currentPlayer)) {
                        message = "You do not have enough money to build buildings!";
                        errorShown = true;
                        this.pendingAction = 0;
                        this.shortfall = buildCosts[1] - this.currentPlayer.money;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        this.bailFailed = true;
                        message = "You do not have enough money to build buildings!";
                        errorShown = true;
                        this.pendingAction = 0;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                }
                break;
            case 1: //house
            case 2: //hotel
            case 3: //club
            case 4: //resort
                s = Board.sites[this.targetPos];

                if (s.owner != this.currentPlayer.id) {
                    p = this.players[s.owner];
                    this.tempAmount = rentCosts[s.level];

                    if (this.currentPlayer.money >= this.tempAmount) {
                        this.currentPlayer.money -= this.tempAmount;
                        this.currentPlayer.rentPaid += this.tempAmount;
                        p.money += this.tempAmount;
                        p.rentalIncome += this.tempAmount;

                        message = new StringBuffer().append(this.currentPlayer.name).append(" paid $ ").append(this.tempAmount).append(" as rent!").toString();
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else if (this.collectOwnedSites(this.currentPlayer)) {
                        message = "You do not have enough money to pay rent! So you have to sell any of your own buildings.";
                        errorShown = true;
                        this.shortfall = this.tempAmount - this.currentPlayer.money;
                        compulsorySale = this.shortfall > 0;
                        this.pendingAction = 1;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        message = "You do not have enough money to pay rent and you do not have own buildings to sell! So the game will get over.";
                        bankrupt = true;
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                } else if (s.level != 4) {
                    // The upgrade cost is the step between levels. A club becomes a resort for
                    // 15000 - 12000 = 3000.
                    this.upgradeCost = buildCosts[s.level + 1] - buildCosts[s.level];

                    if (this.currentPlayer.money >= this.upgradeCost) {
                        message = new StringBuffer().append("Site Name : ").append(Board.siteNames[this.targetPos]).toString();
                        message = new StringBuffer().append(message).append("+Building type : ").append(s.level == 1 ? "Home" : (s.level == 2 ? "Hotel" : (s.level == 3 ? "Club" : "Resort"))).append("+").toString();
                        message = new StringBuffer().append(message).append("+Will be upgraded to : ").append(s.level == 1 ? "Hotel" : (s.level == 2 ? "Club" : "Resort")).append("+").toString();
                        message = new StringBuffer().append(message).append("Extra amount : ").append(this.upgradeCost).append("+").toString();
                        message = new StringBuffer().append(message).append(" ").toString();
                        message = new StringBuffer().append(message).append("Do you want to upgrade?").toString();

                        okLabel = "Yes";
                        cancelLabel = "No";
                        buyPrompt = true;
                    } else {
                        // A sale is offered unless the only site owned is this one, since selling
                        // the building being upgraded makes no sense.
                        if (this.collectOwnedSites(this.currentPlayer) && (this.ownedCount != 1 || Board.sites[this.ownedSites[0]].level != s.level)) {
                            message = "You do not have enough money to upgrade! So you may sell any of your own buildings.";
                            errorShown = true;
                            this.pendingAction = 4;
                        } else {
                            message = "You do not have enough money to upgrade!";
                        }

                        this.modalOpen = true;
                        okLabel = "Continue";
                    }
                } else {
                    // A resort is the top level, so nothing happens and the turn passes.
                    if ((this.awaitingInput = this.isAiTurn)) {
                        this.canRoll = true;
                    }
                }
                break;
            case 5: //jail
                allow = !this.currentPlayer.jailFreeCard;
                if (allow) {
                    message = "Bail : Pay $ 5000+Jail : Lose 2 turns+";
                    message = new StringBuffer().append(message).append("What do you want?").toString();

                    okLabel = "Bail";
                    cancelLabel = "Jail";
                    buyPrompt = true;
                } else {
                    this.currentPlayer.jailFreeCard = false;
                    message = "You have jail free card! So that you have been released!";
                    okLabel = "Continue";
                    this.modalOpen = true;
                }
                break;
            case 6: //home loan
            case 7: //home loan
                allow = !this.currentPlayer.hasHomeLoan;
                if (allow) {
                    // A home loan is half the cost of all buildings owned. A house and a hotel
                    // give (6000 + 8000) / 2 = 7000, and the EMI is (7000 + 560) / 15 = 504 per
                    // turn with 8% interest.
                    this.homeLoanAmount = (this.currentPlayer.houses * buildCosts[1] + this.currentPlayer.hotels * buildCosts[2] + this.currentPlayer.clubs * buildCosts[3] + this.currentPlayer.resorts * buildCosts[4]) / 2;
                    if (this.homeLoanAmount > 0) {
                        int emi = (this.homeLoanAmount + this.homeLoanAmount * 8 / 100) / 15;

                        this.currentPlayer.homeLoanEmi = emi;
                        message = new StringBuffer().append("Home loan").append(" : $ ").append(this.homeLoanAmount).append(" + Due : 15 turns + Interest : 8% + EMI : $ ").append(emi).append("/turn.+").toString();
                        message = new StringBuffer().append(message).append(" ").toString();
                        message = new StringBuffer().append(message).append("Accept this offer?").toString();
                        okLabel = "Yes";
                        cancelLabel = "No";
                        buyPrompt = true;
                    } else {
                        message = new StringBuffer().append("Sorry! ").append("You are not eligible to get home loan. To get it, try to have any own building!").toString();
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                } else {
                    message = new StringBuffer().append("Sorry! ").append("You have already got home loan!").toString();
                    okLabel = "Continue";
                    this.modalOpen = true;
                }
                break;
            case 8: //personal loan
                // A personal loan needs at least 1000 in hand and is 10% of it. With 20000 the
                // loan is 2000 and the EMI is (2000 + 240) / 10 = 224.
                allow = !this.currentPlayer.hasPersonalLoan && this.currentPlayer.money > 999;
                if (allow) {
                    this.personalLoanAmount = this.currentPlayer.money / 10;
                    int emi = (this.personalLoanAmount + this.personalLoanAmount * 12 / 100) / 10;
                    this.currentPlayer.personalLoanEmi = emi;
                    message = new StringBuffer().append("Personal loan").append(" : $ ").append(this.personalLoanAmount).append(" + Due : 10 turns + Interest : 12% + EMI : $ ").append(emi).append("/turn+").toString();
                    message = new StringBuffer().append(message).append(" ").toString();
                    message = new StringBuffer().append(message).append("Accept this offer?").toString();

                    okLabel = "Yes";
                    cancelLabel = "No";
                    buyPrompt = true;
                } else {
                    message = new StringBuffer().append("Sorry! ").append(this.currentPlayer.money < 1000 && !this.currentPlayer.hasPersonalLoan ? "You do not have enough money to get personal loan" : "You have already got personal loan!").toString();
                    okLabel = "Continue";
                    this.modalOpen = true;
                }
                break;
            case 9: //income tax
                // Income tax is 10% of cash; a balance under 10 pays nothing.
                this.tempAmount = this.currentPlayer.money / 10;
                if (this.tempAmount > 0) {
                    this.currentPlayer.money -= this.tempAmount;
                    this.currentPlayer.tax += this.tempAmount;
                    message = new StringBuffer().append("You need to pay $ ").append(this.tempAmount).append(" as income tax!").toString();
                    okLabel = "Continue";
                    this.modalOpen = true;
                } else {
                    message = "You do not need to pay income tax!";
                    okLabel = "Continue";
                    this.modalOpen = true;
                }
                break;
            case 10: //theft
                // Theft takes between a sixteenth and an eighth of cash. With 16000 it is 1000 to
                // 1249. An insurance shield absorbs one theft and is then used up.
                this.tempAmount = randomRange(this.currentPlayer.money / 16, this.currentPlayer.money / 8);
                if (this.currentPlayer.insuranceShield) {
                    this.currentPlayer.insuranceShield = false;
                    message = new StringBuffer().append("$ ").append(this.tempAmount).append(" was robbed! But since you are having insurance shield the bank has given that money!").toString();
                } else {
                    this.currentPlayer.money -= this.tempAmount;
                    this.currentPlayer.theft += this.tempAmount;
                    message = new StringBuffer().append("Oh! You are robbed! Amount : $ ").append(this.tempAmount).toString();
                }
                okLabel = "Continue";
                this.modalOpen = true;
                break;
            case 11: //extra turn or insurance shield
                this.extraTurnPrompt = true;
                message = "Select your choice:+     1. Extra turn+     2. Insurance shield+Press 1 or 2 to select...";
                choicePending = true;
                break;
            case 12: //bonus
                // The bonus is 1000 to 9900 in steps of 100, since randomRange(10, 100) returns 10
                // to 99.
                this.tempAmount = randomRange(10, 100) * 100;
                message = new StringBuffer().append("Select your choice:+").append("     1. Bonus ($ ").append(this.tempAmount).append(")+     2. Jail free card+").append("Press 1 or 2 to select...").toString();
                choicePending = true;
                this.bonusPrompt = true;
                break;
            default:
                break;
        }

        this.canRoll = false;
    }

    /**
     * sells the current player's sites until the shortfall is covered
     */
    private final void raiseFunds() {
        // Sells in board order, lowest index first, and stops as soon as the shortfall is covered.
        // A 5000 shortfall against a first house site worth 6400 sells one site and leaves
        // shortfallLeft at -1400. If the sites run out first, shortfallLeft stays positive;
        // callers then end the game, and the sales are not undone.
        this.collectOwnedSites(this.currentPlayer);
        this.soldCount = 0;
        this.soldValue = 0;
        this.shortfallLeft = this.shortfall;
        for (int i = 0; i < this.ownedCount; ++i) {
            int siteIndex = this.ownedSites[i];
            Site s = Board.sites[siteIndex];

            this.buildingWorth = (this.sitePrice + (s.level != 0 || s.owner == -1 ? buildCosts[s.level] : 0)) * 80 / 100;
            this.countBuilding(s.level, -1);
            s.level = 0;
            s.owner = -1;
            this.currentPlayer.money += this.buildingWorth;
            // As in the human's sale, propertyValue drops by the full value, not the 80% paid.
            this.currentPlayer.propertyValue -= this.buildingWorth * 10 / 8;
            this.soldValue += this.buildingWorth;
            this.shortfallLeft -= this.buildingWorth;
            ++this.soldCount;
            if (this.shortfallLeft <= 0) {
                return;
            }
        }
    }

    /**
     * AI counterpart of processTile. The same square types are settled at once with random choices
     * instead of dialogs. Every path ends with a Continue message and canRoll false.
     */
    private final void processAiTile(int type) {
        Site s;
        Player p;

        switch (type) {
            case 0: //site
                // The price matters only for a free site; rent and building are decided below.
                if (this.currentPlayer.money >= this.sitePrice || Board.sites[this.targetPos].owner != -1) {
                    s = Board.sites[this.targetPos];
                    if (s.owner == -1) {
                        // The AI buys a free site 75% of the time. After buying, it builds a
                        // random level from 1 to 4 75% of the time, if it can afford that level.
                        if (randomRange(0, 1000) < 750) {
                            s.owner = (byte) this.currentPlayer.id;
                            this.currentPlayer.money -= this.sitePrice;
                            this.currentPlayer.propertyValue += this.sitePrice;

                            message = "AI bought this site";

                            if (randomRange(0, 1000) < 750) {
                                int level = randomRange(0, 4) + 1;
                                if (this.currentPlayer.money >= buildCosts[level]) {
                                    s.level = (byte) level;
                                    message = new StringBuffer().append(message).append(" and build a ").append(level == 1 ? "house" : (level == 2 ? "hotel" : (level == 3 ? "club" : "resort!"))).toString();
                                    this.addBuilding(level, s.level);
                                } else {
                                    message = new StringBuffer().append(message).append("!").toString();
                                }
                            } else {
                                message = new StringBuffer().append(message).append("!").toString();
                            }
                        } else {
                            message = "AI didn't buy this site!";
                        }

                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else if (s.owner != this.currentPlayer.id) {
                        p = this.players[s.owner];
                        this.tempAmount = rentCosts[s.level];
                        if (this.currentPlayer.money >= this.tempAmount) {
                            this.currentPlayer.money -= this.tempAmount;
                            this.currentPlayer.rentPaid += this.tempAmount;
                            p.rentalIncome += this.tempAmount;
                            p.money += this.tempAmount;
                            message = new StringBuffer().append(this.currentPlayer.name).append(" paid $ ").append(this.tempAmount).append(" as rent!").toString();
                            okLabel = "Continue";
                            this.modalOpen = true;
                        } else {
                            // When short of rent, the AI sells through raiseFunds and pays only if
                            // the sales covered the shortfall; otherwise the game ends.
                            this.shortfall = this.tempAmount - this.currentPlayer.money;
                            this.raiseFunds();

                            if (this.soldCount > 0 && this.shortfallLeft <= 0) {
                                this.currentPlayer.money -= this.tempAmount;
                                this.currentPlayer.rentPaid += this.tempAmount;
                                p.money += this.tempAmount;
                                p.rentalIncome += this.tempAmount;
                                message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay rent! So ").append(this.currentPlayer.name).append("'s ").append(this.soldCount).append(" property ha").append((this.soldCount < 2 ? "s" : "ve")).append(" been sold. $ ").append(this.soldValue).append(" has been given from bank for that property and ").append(this.currentPlayer.name).append(" paid $").append(this.tempAmount).append(" as rent!").toString();
                                okLabel = "Continue";
                                this.modalOpen = true;
                            } else {
                                message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay rent and do not have own buildings! So the game will get over!!!").toString();
                                this.modalOpen = true;
                                bankrupt = true;
                                okLabel = "Continue";
                            }
                        }
                    } else {
                        message = "AI";
                        // On its own bare site the AI tries a random building half of the time.
                        if (randomRange(0, 1000) < 500) {
                            int level = randomRange(0, 4) + 1;
                            if (this.currentPlayer.money >= buildCosts[level]) {
                                s.level = (byte) level;
                                message = new StringBuffer().append(message).append(" build a ").append(level == 1 ? "house" : (level == 2 ? "hotel" : (level == 3 ? "club" : "resort!"))).toString();
                                this.addBuilding(level, s.level);
                            } else {
                                message = new StringBuffer().append(message).append("didn't build any building!").toString();
                            }
                        } else {
                            message = new StringBuffer().append(message).append("didn't build any building!").toString();
                        }

                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                } else {
                    message = "AI doesn't have enough money to buy this site!";
                    okLabel = "Continue";
                    this.modalOpen = true;
                }
                break;
            case 1: //house
            case 2: //hotel
            case 3: //club
            case 4: //resort
                s = Board.sites[this.targetPos];
                if (s.owner != this.currentPlayer.id) {
                    p = this.players[s.owner];
                    this.tempAmount = rentCosts[s.level];

                    if (this.currentPlayer.money >= this.tempAmount) {
                        this.currentPlayer.money -= this.tempAmount;
                        this.currentPlayer.rentPaid += this.tempAmount;
                        p.rentalIncome += this.tempAmount;
                        p.money += this.tempAmount;
                        message = new StringBuffer().append(this.currentPlayer.name).append(" paid $ ").append(this.tempAmount).append(" as rent!").toString();
                        okLabel = "Continue";
                        this.modalOpen = true;
                    } else {
                        this.shortfall = this.tempAmount - this.currentPlayer.money;
                        this.raiseFunds();

                        if (this.soldCount > 0 && this.shortfallLeft <= 0) {
                            this.currentPlayer.money -= this.tempAmount;
                            this.currentPlayer.rentPaid += this.tempAmount;
                            p.money += this.tempAmount;
                            p.rentalIncome += this.tempAmount;
                            message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay rent! So ").append(this.currentPlayer.name).append("'s ").append(this.soldCount).append(" property ha").append((this.soldCount < 2 ? "s" : "ve")).append(" been sold. $ ").append(this.soldValue).append(" has been given from bank for that property and ").append(this.currentPlayer.name).append(" paid $").append(this.tempAmount).append(" as rent!").toString();
                            okLabel = "Continue";
                            this.modalOpen = true;
                        } else {
                            message = new StringBuffer().append(this.currentPlayer.name).append(" does not have enough money to pay rent and do not have own buildings! So the game will get over!!!").toString();
                            this.modalOpen = true;
                            bankrupt = true;
                            okLabel = "Continue";
                        }
                    }
                } else if (s.level != 4) {
                    // Short-circuit evaluation means upgradeCost is computed only after the 50%
                    // check passes.
                    if (randomRange(0, 1000) < 500 && this.currentPlayer.money >= (this.upgradeCost = buildCosts[s.level + 1] - buildCosts[s.level])) {
                        this.currentPlayer.money -= this.upgradeCost;
                        this.currentPlayer.propertyValue += this.upgradeCost;
                        this.countBuilding(s.level, -1);
                        s.level = (byte) (s.level + 1);
                        this.countBuilding(s.level, 1);
                        message = "AI upgraded this property!";
                    } else {
                        message = "AI does not want to upgrade this property!";
                    }
                } else {
                    message = "AI does not want to upgrade this property!";
                }
                break;
            case 5: //jail
                if (!this.currentPlayer.jailFreeCard) {
                    // Half of the time the AI pays bail if it has 5000. Otherwise it is locked for
                    // 2 turns.
                    if (randomRange(0, 1000) < 500 && this.currentPlayer.money >= 5000) {
                        this.currentPlayer.money -= 5000;
                        this.currentPlayer.fines += 5000;
                        message = "AI has been bailed!";
                    } else {
                        this.currentPlayer.locked = true;
                        this.currentPlayer.lockTurns = 2;
                        message = "AI has been jailed!";
                    }
                } else {
                    message = "AI has jail free card! So that sytem has been released!";
                    this.currentPlayer.jailFreeCard = false;
                    this.modalOpen = true;
                }
                break;
            case 6: //home loan
            case 7: //home loan
                if (!this.currentPlayer.hasHomeLoan) {
                    this.homeLoanAmount = (this.currentPlayer.houses * buildCosts[1] + this.currentPlayer.hotels * buildCosts[2] + this.currentPlayer.clubs * buildCosts[3] + this.currentPlayer.resorts * buildCosts[4]) / 2;
                    if (this.homeLoanAmount > 0) {
                        // An eligible AI takes the home loan half of the time.
                        if (randomRange(0, 1000) < 500) {
                            int emi = (this.homeLoanAmount + this.homeLoanAmount * 8 / 100) / 15;

                            this.currentPlayer.homeLoanEmi = emi;
                            this.currentPlayer.homeLoanTurns = 15;
                            this.currentPlayer.hasHomeLoan = true;
                            this.currentPlayer.money += this.homeLoanAmount;
                            this.currentPlayer.loan += this.homeLoanAmount;
                            message = new StringBuffer().append("AI has accepted the bank's home loan offer!+").append("   Amount : ").append("$ ").append(this.homeLoanAmount).toString();
                        } else {
                            message = "AI doesn't need the bank's home loan offer!";
                        }
                    } else {
                        message = "AI is not eligible to get home loan!";
                        okLabel = "Continue";
                        this.modalOpen = true;
                    }
                } else {
                    message = "AI has already got  home loan!";
                }
                break;
            case 8: //personal loan
                if (!this.currentPlayer.hasPersonalLoan) {
                    if (randomRange(0, 1000) < 500) {
                        // Unlike the human, the AI needs no minimum balance; with 500 the loan is
                        // 50.
                        this.personalLoanAmount = this.currentPlayer.money / 10;
                        int emi = (this.personalLoanAmount + this.personalLoanAmount * 12 / 100) / 10;

                        this.currentPlayer.personalLoanEmi = emi;
                        this.currentPlayer.hasPersonalLoan = true;
                        this.currentPlayer.personalLoanTurns = 10;
                        this.currentPlayer.money += this.personalLoanAmount;
                        this.currentPlayer.loan += this.personalLoanAmount;

                        message = new StringBuffer().append("AI has accepted the bank's personal loan").append("+ offer!+   Amount : $ ").append(this.personalLoanAmount).toString();
                    } else {
                        message = "AI doesn't need the bank's personal loan offer!";
                    }
                } else {
                    message = "AI has already got personal loan!";
                }
                break;
            case 9: //income tax
                this.tempAmount = this.currentPlayer.money / 10;
                if (this.tempAmount > 0) {
                    this.currentPlayer.money -= this.tempAmount;
                    this.currentPlayer.tax += this.tempAmount;
                    message = new StringBuffer().append("AI has paid $ ").append(this.tempAmount).append(" as income tax!").toString();
                } else {
                    message = "AI does not need to pay income tax!";
                }
                break;
            case 10: //theft
                this.tempAmount = randomRange(this.currentPlayer.money / 16, this.currentPlayer.money / 8);

                if (this.currentPlayer.insuranceShield) {
                    this.currentPlayer.insuranceShield = false;
                    message = new StringBuffer().append("$ ").append(this.tempAmount).append(" was robbed! But since system is having insurance shield the bank has given that money!").toString();
                } else {
                    this.currentPlayer.money -= this.tempAmount;
                    this.currentPlayer.theft += this.tempAmount;
                    message = new StringBuffer().append("Oh! AI lost some money! Amount : $ ").append(this.tempAmount).toString();
                }
                break;
            case 11: //extra turn or insurance shield
                // The AI takes the shield 80% of the time when it has none. Otherwise, and always
                // when already shielded, it takes an extra turn, which the run loop honours
                // through extraTurnPrompt.
                if (randomRange(0, 1000) < 800 && !this.currentPlayer.insuranceShield) {
                    this.currentPlayer.insuranceShield = true;
                    message = "AI got insurance shield!";
                } else {
                    this.extraTurnPrompt = true;
                    message = "AI got extra turn to roll dice!";
                }
                break;
            case 12: //bonus
                // The AI takes the jail card 30% of the time when it has none; otherwise it takes
                // the random bonus.
                if (randomRange(0, 1000) < 300 && !this.currentPlayer.jailFreeCard) {
                    this.currentPlayer.jailFreeCard = true;
                    message = "AI got jail free card!";
                } else {
                    this.tempAmount = randomRange(10, 100) * 100;
                    this.currentPlayer.money += this.tempAmount;
                    this.currentPlayer.bonus += this.tempAmount;
                    message = new StringBuffer().append("AI got bonus!+Amount : $ ").append(this.tempAmount).toString();
                }
                break;
            default:
                break;
        }

        okLabel = "Continue";
        this.modalOpen = true;
        this.canRoll = false;
    }

    /**
     * Draws the open dialog over the score background. The yes/no offer gets labels in both bottom
     * corners. The build or sale dialog adds a building picture and arrows. A plain message gets
     * one label, and a choice prompt gets none, since keys 1 and 2 answer it.
     */
    private final void drawDialog(Graphics graphics) {
        graphics.drawImage(this.scoreBg, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Wrapped lines inside dialogs start at x 1.
        this.textAnchorX = 1;

        if (buyPrompt) {
            this.messageBox.draw(graphics, message);

            //draw option text
            this.drawText(0, graphics, okLabel, false, 0, 306, 14);
            int cancelWidth = this.drawText(0, graphics, cancelLabel, true, 0, 0, 0);
            this.drawText(0, graphics, cancelLabel, false, 240 - cancelWidth, 306, 14);
            return;
        }

        if (buildMode) {
            int w = 37;
            int h = 31;
            int y = 43;

            graphics.setClip(97, y, w, h);
            // Building pictures are 37 pixels apart by level. A sale shows the selected site's
            // level, so a hotel shifts the strip 74 pixels left.
            graphics.drawImage(this.buildingsImage, 97 - (this.sellPrompt ? Board.sites[this.ownedSites[this.selectedSite]].level : this.buildLevel) * w, y, Graphics.TOP | Graphics.LEFT);
            this.messageBox.draw(graphics, message);
            this.drawText(0, graphics, okLabel, false, 0, 306, 10);
            // A compulsory sale shows no cancel label.
            if ((this.sellPrompt && !compulsorySale) || !this.sellPrompt) {
                int cancelWidth = this.drawText(0, graphics, cancelLabel, true, 0, 0, 0);
                this.drawText(0, graphics, cancelLabel, false, 240 - cancelWidth, 306, 10);
            }

            // The arrows appear only where the level, or in a sale the selected site, can still
            // move.
            if (this.buildPrompt) {
                if (this.buildLevel > 1) {
                    graphics.setClip(80, 75 - 13, 9, 14);
                    graphics.drawImage(this.sideArrows, 80, 75 - 13, Graphics.TOP | Graphics.LEFT);
                }

                if (this.buildLevel < 4) {
                    graphics.setClip(140, 75 - 13, 9, 14);
                    graphics.drawImage(this.sideArrows, 140 - 9, 75 - 13, Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.ownedCount > 1) {
                if (this.selectedSite > 0) {
                    graphics.setClip(80, 75 - 13, 9, 14);
                    graphics.drawImage(this.sideArrows, 80, 75 - 13, Graphics.TOP | Graphics.LEFT);
                }

                if (this.selectedSite < this.ownedCount - 1) {
                    graphics.setClip(140, 75 - 13, 9, 14);
                    graphics.drawImage(this.sideArrows, 140 - 9, 75 - 13, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else if (this.modalOpen) {
            this.messageBox.draw(graphics, message);
            this.drawText(0, graphics, okLabel, false, 0, 306, 10);
        } else if (choicePending) {
            this.messageBox.draw(graphics, message);
        }
    }

    /**
     * Net worth is money plus property value minus the instalments still due (turns times EMI).
     * Money 10000, property 8000 and 5 turns of 224 give 16880. A negative cash balance ends the
     * game at once, checked for the AI first. Equal worth counts as a human win, and in amount
     * mode the human's check runs last, so the human wins if both reach the target together.
     */
    private void checkWinner() {
        Player human = this.players[0];
        Player ai = this.players[1];
        int humanWorth = human.money + human.propertyValue - human.personalLoanTurns * human.personalLoanEmi - human.homeLoanTurns * human.homeLoanEmi;
        int aiWorth = ai.money + ai.propertyValue - ai.personalLoanTurns * ai.personalLoanEmi - ai.homeLoanTurns * ai.homeLoanEmi;

        if (ai.money < 0) {
            playerWon = true;
            this.gameOver = true;
            return;
        }
        if (human.money < 0) {
            playerWon = false;
            this.gameOver = true;
            return;
        }

        if (gameEnded) {
            this.gameOver = true;
            playerWon = humanWorth >= aiWorth;
            return;
        }

        if (this.gamemode == 1) {
            if (hours <= 0 && minutes <= 0 && seconds <= 0) {
                this.gameOver = true;
                playerWon = humanWorth >= aiWorth;
                return;
            }
        } else {
            if (aiWorth >= this.targetAmount) {
                playerWon = false;
                this.gameOver = true;
            }
            if (humanWorth >= this.targetAmount) {
                playerWon = true;
                this.gameOver = true;
            }
        }
    }

    private void updateScroll() {
        // Every third frame the line moves 2 pixels left. Once its tail is within 12 pixels of the
        // right edge, a copy is drawn after it. When the first copy is fully gone, statusX jumps
        // to the copy's position, so the loop never shows a gap.
        if (++frameCount > 2) {
            //Updating x position of text
            frameCount = 0;
            statusX -= 2;
            int end = statusX + statusWidth;
            if (end < getWidth() - 12) {
                if (end < 0) {
                    statusX = statusX + statusWidth + 12;
                }

                showStatusCopy = true;
                return;
            }

            showStatusCopy = false;
        }
    }

    /**
     * Only shows the resume screen; the key that leaves it clears suspended.
     */
    public final void resume() {
        if (this.suspended) {
            this.showingSplash = true;
        }
    }

    private void suspend() {
        this.suspended = true;
        SoundPlayer.stopAll();
    }

    /**
     * Canvas callbacks for the screen being hidden or shown. Hiding pauses the game and stops
     * sound.
     */
    public final void hideNotify() {
        paused = true;
        this.suspend();
    }

    public final void showNotify() {
        paused = false;
        this.resume();
    }

    /**
     * Accessors for the timer task, which runs on a separate thread.
     */
    public static boolean isSuspended(BoardCanvas canvas) {
        return canvas.suspended;
    }

    public static boolean isFirstTurn() {
        return firstTurn;
    }

    public static int decrementSeconds() {
        return --seconds;
    }

    public static int getMinutes() {
        return minutes;
    }

    public static int decrementMinutes() {
        return --minutes;
    }

    public static int getHours() {
        return hours;
    }

    /**
     * Returns the hour count as it was before the decrement.
     */
    public static int decrementHours() {
        return hours--;
    }

    public static int setMinutes(int x) {
        minutes = x;
        return x;
    }

    public static int setSeconds(int x) {
        seconds = x;
        return x;
    }
}
