/**
 * A player: square, sprite, cash and property, loans, jail, cards and end-of-game statistics.
 */
public final class Player {

    public int id;
    public String name;
    public int position;
    public int drawX,drawY,panelX,panelY;
    public boolean visible = true;
    public int facing = 1;
    public int spriteRow;
    public int money = 20000;
    public int propertyValue;
    public boolean hasHomeLoan,hasPersonalLoan;
    public int homeLoanEmi,homeLoanTurns,personalLoanEmi,personalLoanTurns,loan;
    public boolean locked;
    public int lockTurns;
    public boolean insuranceShield,jailFreeCard;
    public int houses,hotels,clubs,resorts;
    public int bonus,rentalIncome,rentPaid,fines,tax,theft;

    /**
     * x and y are the sprite's foot point relative to the board origin.
     */
    public Player(String name, int position, int x, int y, int id) {
        this.name = name;
        this.position = position;
        this.drawX = x;
        this.drawY = y;
        this.id = id;
    }

}
