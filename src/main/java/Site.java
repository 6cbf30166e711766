/**
 * A board square: group, grid cell, owner with -1 for none, and flag animation frame.
 */
public final class Site {
    
    public byte group;
    public byte owner = -1;
    public byte column,row,frame;
    public int index;
    
    /**
     * x is the column and y the row.
     */
    public Site(int zone, int x, int y, int index) {
        this.index = index;
        this.group = (byte)zone;
        this.row = (byte)y;
        this.column = (byte)x;
    }
    
}
