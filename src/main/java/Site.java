/**
 * A board square: level, grid cell, owner with -1 for none, and flag animation frame.
 */
public final class Site {
    
    public byte level;
    public byte owner = -1;
    public byte column,row,frame;
    public int index;
    
    /**
     * x is the column and y the row.
     */
    public Site(int level, int x, int y, int index) {
        this.index = index;
        this.level = (byte)level;
        this.row = (byte)y;
        this.column = (byte)x;
    }
    
}
