import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws word-wrapped text in a framed dialog using a bitmap font; all layout state is static and
 * shared.
 */
public final class TextPanel{

    // Height of a character, taken from the font image
    static private byte charHeight;
    static private byte lineHeight;
    static private byte spaceWidth = 3;

    
    // Offsets for the ASCII chars in the image.
    static private final short[] charOffsets = new short[] {
        0,6,7,10,17,22,32,39,40,43,46,51,58,60,63,64,69,74,79,84,89,95,100,105,
        110,115,120,121,123,129,136,142,146,154,160,166,173,180,185,190,197,203,
        206,210,216,221,228,234,241,246,253,259,265,272,278,284,293,299,306,312,
        315,320,323,330,337,339,344,349,354,359,364,368,373,378,379,382,387,388,
        397,402,407,412,417,421,425,429,434,439,446,451,456,460,465,466,471,478
    };    
    
    
    // Position and size of the text panel
    static public int dialogX;
    static public int dialogY;
    static public int dialogWidth;
    static public int dialogHeight;
    static public int textHeight;
    static public int textWidth;
    static private int windowImageWidth;
    
    // Screen position of current pen (drawing) point.
    static public int penX;
    static public int penY;
    public static int lineStartX;
    
    // The text that will be drawn next
    static public String text;
    
    static private Image fontImage;
    static private Image windowImage;
    
    private int screenWidth;
    private int screenHeight;
    
    
    public TextPanel(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        updateLayout();
    }
    
    
    private void updateLayout() {
        // Measuring pass with no Graphics, so the frame height is known before anything is drawn.
        textHeight = wrapText(null, true, text, lineHeight);
        dialogHeight = textHeight + 8;        
        
        // Centres the frame horizontally, e.g. screen 240 and image 200 give dialogX 20.
        dialogX = (screenWidth - windowImageWidth) >> 1;
        // The 12 covers the 6-pixel top and bottom frame strips around the body height.
        dialogY = (screenHeight - 12 - dialogHeight) >> 1;
    }
    

    static {

        try {
            fontImage = Image.createImage("/font.png");

            windowImage = Image.createImage("/dialogWindow.png");
            charHeight = (byte) fontImage.getHeight();
            lineHeight = (byte) (charHeight + 2);
            windowImageWidth = windowImage.getWidth(); 
            dialogWidth = windowImage.getWidth();
            textWidth = dialogWidth - 8;
        } catch (Exception e) {}
    }


    // Paint the dialog and set the text value
    public final void draw(Graphics g, String s) {
        // Set the text
        text = s;
        
        updateLayout();
        
        // Top strip: the first 6 rows of the frame image.
        g.setClip(dialogX, dialogY, dialogWidth, 6);
        g.drawImage(windowImage, dialogX, dialogY, Graphics.TOP|Graphics.LEFT);
        
        // Stretches the body by repeating image row 6 once per pixel of dialogHeight.
        for (int i=0;i<dialogHeight;i++) {
        g.setClip(dialogX, dialogY+ 6+ i, dialogWidth, 1);
        g.drawImage(windowImage, dialogX, dialogY+ 6 +i- 6, Graphics.TOP|Graphics.LEFT);
        }
        
        g.setClip(dialogX, dialogY +6+ dialogHeight, dialogWidth, 6);
        // Bottom strip: image rows 7 to 12, so the frame image needs at least 13 rows.
        g.drawImage(windowImage, dialogX, dialogY+6+dialogHeight-7, Graphics.TOP|Graphics.LEFT);

        // Draw the word-wrapped text
        wrapText(g, false, text, lineHeight);
    }


    // Word wrap text on space.
    private final int wrapText(Graphics g, boolean measureOnly, String str, int lineSpacing) {
        // Append a space so that we can cleanly find words.
        str = str + " ";
        
        // Position offset first and last space in str for current word.
        int startIndex =0;
        int endIndex;

        // Pen x position before the current word is measured.
        int offsetX;
        
        // Text starts 4 pixels inside the left edge and 4 below the top strip.
        lineStartX = penX = dialogX + 4;
        penY = dialogY + 6 + 4;
        
        do {
            offsetX = penX;
            endIndex= str.indexOf(" ", startIndex);
            // The word keeps its trailing space, so its measured width includes the gap.
            final String word=str.substring(startIndex,endIndex+1);
            // If the next word won't fit on this line, move to the
            // next one.
            int wordWidth = drawLine(null, word, true, 0);
            // Restore pen x position
            penX = offsetX;
            // Wrap when the word would reach the right text edge; the pen was restored so the
            // measure leaves no trace.
            if (penX + wordWidth >= lineStartX + textWidth){
                penY += lineHeight;
                penX =lineStartX;
            }
            // Print the word.
            drawLine(g, word, measureOnly, lineSpacing);
            // Skip past the space that ended this word.
            startIndex = 1 + endIndex;
        } while (startIndex < str.length());
        
        // Height from the top of the first line to the bottom of the last, e.g. charHeight 9 and
        // three lines of 11 give 31.
        return (penY + charHeight)- (dialogY+ 2 + 8);
    }
    

    // Returns the pixelWidth of the string.
    private static int drawLine(Graphics g, String line, boolean measure, int lineSpacing) {
        int stringWidth = 0;
        // Pixel position where this string started.
        int penStart = penX;
        // Loop through the characters for the string to be printed.
        int len = line.length();
        int charX = 0;
        for (int i = 0; i < len; ++i) {
            char c;
            // Check for newline first.
            if ((c = line.charAt(i)) == '+') {
                // '+' is a line break: it is not drawn and sends the pen to the line start.
                penX = lineStartX;
                penY += lineSpacing;
            } else {
                // Only characters from space to '~' have entries; the table holds 96 offsets for
                // those 95 glyphs.
                int offset = c - ' ';
                // Get the x offset, then the width as "nextOffset - offset"
                charX = charOffsets[offset + 1] - charOffsets[offset];
                // Spaces use a fixed width
                if (c == ' ') charX = spaceWidth;
                
                // Draw the character as an image
                if (!measure) {
                    g.setClip(penX,penY,charX,charHeight);
                    // Shifting the font image left by the glyph's offset lets the clip show just
                    // that glyph, e.g. 'A' spans 154 to 160, 6 pixels wide.
                    g.drawImage(fontImage, penX - charOffsets[offset], penY, Graphics.TOP|Graphics.LEFT);
                }
                
                // Update pen position
                penX += (charX + 1);
            }
        }
        // Each character adds its width plus a 1-pixel gap; after a '+' the result can be smaller
        // or negative.
        return (penX - penStart);
    }
}
