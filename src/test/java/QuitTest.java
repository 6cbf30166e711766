/*
 * UP then FIRE on the main menu selects quit. The test waits until the MIDlet's canvas field is
 * cleared, then checks that the loop's running flag is off and the static timer is gone.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitEndsTheLoopAndDestroysTheMidlet() {
        BoardCanvas c = Host.start();
        TradeOff midlet = (TradeOff) MIDletBridge.getCurrentMIDlet();
        Host.press(Host.UP, Host.FIRE);
        Host.waitFor("destroyApp", () -> Host.get(TradeOff.class, midlet, "canvas") == null);
        assertFalse(Host.flag("running"));
        assertNull(Host.get(BoardCanvas.class, null, "timer"));
    }
}
