/*
 * MIDlet entry point: the first startApp creates the BoardCanvas, and later starts reuse it and
 * show it again; destroyApp drops it before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TradeOff extends MIDlet {
    
    private BoardCanvas canvas; 

    public void startApp() {
          
        if (canvas == null) canvas = new BoardCanvas(this);
        
        Display.getDisplay(this).setCurrent(canvas);        
    }

    public void pauseApp() {
        canvas.resume();
    }

    public void destroyApp(boolean unconditional) {
        canvas = null;
        System.gc();
        notifyDestroyed();
    }

}
