import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Isometric board of 12 by 12 cells with site pieces, owner flags and animated fountains.
 */
public final class Board {

    // Offset positions of the top tile (left) of the board
    static public int originX = 48;
    static public int originY = 84;
    
    /**
     * Indexed [row][column]; values below 5 pick a 78-pixel frame of the board image, 5 draws a
     * fountain.
     */
    static final private byte[][] tileTypes = new byte[][] {
        {0, 0, 0, 0, 2, 0, 2, 0, 0, 0, 0, 0}, {2, 0, 0, 1, 0, 0, 0, 3, 0, 0, 0, 0}, {1, 3, 2, 0, 0, 5, 0, 0, 3, 2, 1, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 1, 0}, {3, 2, 2, 3, 2, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 2, 1, 0, 0, 0, 0, 1, 0}, {0, 0, 2, 2, 1, 2, 0, 0, 0, 0, 0, 0}, {0, 1, 0, 0, 0, 1, 3, 0, 0, 0, 1, 0}, {0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 3, 0}, {0, 0, 0, 0, 0, 1, 0, 3, 2, 2, 2, 1}, {0, 3, 2, 3, 2, 0, 0, 0, 0, 0, 0, 0}
    };
    
    // x, y, level : zero based coordinates
    static public int[][] tilePositions = new int[][] {
        {1, 1, 0},
        {3, 2, 11},
        {3, 0, 10},
        {5, 0, 5},
        {7, 0, 0},
        {8, 1, 9},
        {10, 1, 0},
        {10, 3, 6},
        {10, 5, 0},
        {10, 7, 12},
        {11, 9, 0},
    
        {7, 8, 5},
        {6, 7, 8},
        {5, 11, 0},
        {3, 10, 12},
        {1, 10, 0},
        {1, 7, 10},
        {5, 5, 0},
        {3, 4, 0},
        {0, 4, 0},
    };
    
    // Derived from tilePositions
    static public Site[] sites ;
    /**
     * One name per tilePositions entry, in the same order.
     */
    public static String[] siteNames=new String[]{
"A",
"CHANCE",
"THEFT",
"JAIL",
"B",
"INCOME TAX OFFICE",
"C",
"HOME_LOAN",
"D",
"HOME_EQUITY",
"E",
"JAIL",
"BONUS",
"F",
"BANK_PERSONAL_LOAN",
"F",
"THEFT",
"G",
"H",
"I"
    };
    
    static private Image boardImage;
    static private Image[] pieceImages = new Image[14];
    static private Image flagsImage;
    static private Image tokenImage;
    static private Image fountainImage;
    static private Image showerImage;
    
    // Cells that hold a site, indexed [row][column].
    static public boolean occupied[][] = new boolean[tilePositions.length][tilePositions.length];
    
    static {
        
        try{
        
            boardImage = Image.createImage("/0.png");
            tokenImage = Image.createImage("/16.png");
            flagsImage = Image.createImage("/flags.png");

            fountainImage = Image.createImage("/fountain.png");

            showerImage = Image.createImage("/shower.png");

            
            // Piece images come from /0.png to /13.png, so index 0 is the same file as the board
            // image.
            for (int i = 0; i < pieceImages.length; i++) {
                pieceImages[i] = Image.createImage("/"+i+".png");
            }
        
            // Runs after occupied exists, since static initializers run in text order.
            reset();
            
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Rebuilds sites from tilePositions; occupied cells are only ever set here, never cleared.
     */
    public static final void reset() {
        // Init the squares
        sites = new Site[tilePositions.length];  
        
        for (int i = 0; i < sites.length; i++) {
            // tilePositions rows are x, y, level while Site takes level first.
            sites[i] = new Site(tilePositions[i][2], tilePositions[i][0], tilePositions[i][1], i);
            // Mark the cell as occupied
            occupied[tilePositions[i][1]][tilePositions[i][0]] = true;
        }
    }


    static public int animTick = 0;
    static public byte fountainTick;
    
    public static final void draw(Graphics g) {
    
        drawTiles(g);
    
    }
    

    private static void drawTiles(Graphics g) {
        
        int imageX;
        int imageY;
        int x = originX;
        int y = originY;
            
        // Paint flat tiles and animated fountain tiles. Loop rows.
        for (byte row = 0; row < 12; row++) {
        
            // Isometric layout: each row moves a tile 40 right and 20 down, each column 40 right
            // and 20 up.
            imageY = y + ((row * 40) >> 1);
            
            // Loop columns
            for (byte col=11; col >= 0; col--) {
                
                // Skip a tile that holds a site.
                if (occupied[row][col]) continue;
                
                imageX = x + ((col *80) >> 1) + ((row * 80) >> 1);
                int tileY = imageY - ((col * 40) >> 1);

                // Draw a flat board tile
                if (tileTypes[row][col] < 5) {
                    
                    // Source x is 78 times the tile type, picking that frame from the board image.
                    drawSprite(g,boardImage,imageX,tileY,78, 40,78 * tileTypes[row][col], 0);
            //draw an animated fountain for fountain parks
                } else {

                    // Raise the taller fountain image so its bottom lines up with a 40-pixel tile.
                    tileY -= fountainImage.getHeight() - 40;        
                    drawSprite(g,fountainImage,imageX,tileY,80,64,0,0);
                    
                    // Draw a shower particle
                    if (++fountainTick > 4) {
                        fountainTick = 0;
                        drawSprite(g,showerImage,imageX+25,tileY,28,37,0,0);
                    }
                }
            
            }   
            
        }
        
        // Reset the clip to the full 240 by 320 screen so later drawing is not cut to the last
        // sprite.
        g.setClip(0, 0, 240, 320);
        // Draw the site pieces on top
        drawTokens(g);
        
    }

    
    public final static void drawSprite(Graphics g, Image image, int x, int y,
                                            int width, int height, int offsetX, int offsetY) {
        // Verify that the image is actually in the screen frame
        if (x > 240 || (x + width) < 0 || y > 320 || (y + height) < 0) return;
        
        // Else paint
        g.setClip(x, y, width, height);
        // Shifting the image by the offsets lets the clip show one sub-rectangle of a sprite
        // sheet.
        g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP|Graphics.LEFT);

    }
    

    private static void drawTokens(Graphics g) {
    
        int imageX;
        int imageY;
        int x = originX;
        int y = originY;
    
        Site site;
        int imageIndex;
    
        // Draw the token images of all of the squares.
        for (int i = 0; i < sites.length; i++) {
        
            site = sites[i];
            
            // Same isometric projection as the flat tiles, using the site's cell.
            imageY = y + ((site.row * 40) >> 1) - ((site.column * 40) >> 1);
            imageX = x + ((site.column *80) >> 1) + ((site.row * 80) >> 1);
            
            // Draw the site's piece image
            imageIndex = (site.level < 5) ? site.level+1 : ((site.level == 5) ? 6 : ((site.level < 9) ? 7 : site.level - 1));
            // Levels 0 to 4 use pieces 1 to 5, level 5 uses 6, levels 6 to 8 use 7, higher levels
            // use level minus 1; the piece is bottom-aligned to the tile.
            imageY -= pieceImages[imageIndex].getHeight() - 40;
            drawSprite(g, pieceImages[imageIndex], imageX, imageY, pieceImages[imageIndex].getWidth(), pieceImages[imageIndex].getHeight(), 0,0);
            // Draw square index to the map
            
            g.setClip(0, 0, 240, 320);
            g.setColor(0xFFFFFF);            
            // Square index drawn in white at the piece's top-left corner.
            g.drawString(Integer.toString(i), imageX, imageY, Graphics.TOP|Graphics.LEFT);

            // Only levels below 5 show an owner flag or a free-site token.
            if (site.level < 5) {
                imageIndex = site.level + 1;   
                
            // Draw the owner of the site if there is one.
                if (site.owner != -1) {
                // Draw flag image
                    drawSprite(g, flagsImage, imageX + 40, 
                        imageY + 21 + (pieceImages[imageIndex].getHeight() - 40), 
                            8, 11, site.frame*8, site.owner*11);
                    
                    // The tick is shared by all owned sites, so only the site drawn when it passes
                    // 10 advances its flag frame, cycling 0, 1, 2.
                    if (++animTick > 10) {
                        //Animated flag for a site with an owner                        
                        site.frame = (byte)((site.frame + 1) % 3);
                        
                        animTick = 0;
                    }

                } else if (site.level == 0) {
                // Token for an unowned level 0 site
                    drawSprite(g, tokenImage, imageX + 17, imageY - 14, 
                        42, 34, 0,0);
                }
            }
        }
    }

}
