/*
 * Drives the audio paths from the title into a stage with music and sound enabled. musicState
 * reaches the background AudioPlayer's private Player through reflection. The test checks that the
 * track keeps playing across a track change, and that sound-effect players for id 4 rotate through
 * three instances.
 */
import static org.junit.Assert.*;

import java.lang.reflect.*;
import javax.microedition.media.Player;
import org.junit.Test;

public class MusicTest extends GameTestBase {
    static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The state of the background track's real Player; with no sound card one loads only on the null device (README). */
    static int musicState() throws Exception {
        Player p = (Player) field(AudioPlayer.class, "player").get(field(GameCanvas.class, "bgMusic").get(null));
        assertNotNull("no background Player loaded", p);
        return p.getState();
    }

    @Test
    public void tracksPlayAndEffectsRotateThreePlayers() throws Exception {
        toTitle();
        GameSettings.musicEnabled = GameSettings.soundEnabled = true;
        GameCanvas.resumeBgMusic();
        assertEquals(Player.STARTED, musicState());
        GameCanvas.playMusic("stage.mid");
        assertEquals(Player.STARTED, musicState());
        GameCanvas.playSfx("/music/hit.wav", 1);
        GameCanvas.playScriptSfx("shot.wav");
        // Three calls with id 4 give three distinct players, and the fourth gives back the first;
        // with sound off the same call returns null.
        AudioPlayer a = GameCanvas.getSfxPlayer((short) 4), b = GameCanvas.getSfxPlayer((short) 4);
        AudioPlayer c = GameCanvas.getSfxPlayer((short) 4);
        assertTrue(a != b && b != c && a != c);
        assertSame(a, GameCanvas.getSfxPlayer((short) 4));
        assertNotSame(a, GameCanvas.getSfxPlayer((short) 3));
        GameSettings.soundEnabled = false;
        assertNull(GameCanvas.getSfxPlayer((short) 4));
        GameSettings.soundEnabled = true;
        // After the sound calls above, frames must still advance on a mode 2 stage.
        startStage(2);
        int f = GameCanvas.instance.frameCounter;
        frames(3);
        assertTrue(f != GameCanvas.instance.frameCounter);
    }
}
