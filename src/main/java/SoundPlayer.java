/*
 * Plays looping background MIDI from bg.mid through one static Player shared by all instances,
 * gated by a static sound flag. init must run before play; until then the player is null and play
 * fails silently inside its catch. play realizes, sets the volume and prefetches only when needed,
 * then sets the loop count and starts.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    
    static private boolean soundEnabled;
    
    static private Player player ;

    static {
        soundEnabled = true;
    }
    
    /**
     * Writes the static flag, so it affects every instance and overrides the default true.
     */
    public SoundPlayer(boolean soundEnabled) {
        SoundPlayer.soundEnabled = soundEnabled;
    }
    
    public final void init() {
        
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
        } catch (Exception e){
        }
    }

    
    // Play the background music
    public final void play(int times) {
        
        if (soundEnabled) {
        
            try{
                
                // An already prefetched player skips setup, so the volume is set only when
                // preparing.
                if (player.getState() != Player.PREFETCHED) {
                    player.realize();
                    
                    setVolume();
                    
                    player.prefetch();
                }
                
                if (player.getState() == Player.PREFETCHED){
                
                // Loop the given number of times and start playing
                    player.setLoopCount(times);
                    player.start();
                }
                
            } catch (Exception e){}
        }
    }

    
    public static void setEnabled(boolean en) {
        soundEnabled = en;
    }

    
    public final static void stopAll() {
        try {player.stop();} catch (Exception ex) {}
    }

    
    private static void setVolume() {
        VolumeControl vc;
        // A player may offer no volume control; the music then plays at its own level.
        if ((vc = (VolumeControl)player.getControl("VolumeControl")) != null) {
            vc.setLevel(40);
        }
    }
}
