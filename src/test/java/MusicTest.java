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

    /** Puts a player that only keeps its state behind the background track; returns that state. */
    static int[] fakeMusic() throws Exception {
        final int[] state = { Player.PREFETCHED };
        Object fake = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class }, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                state[0] = n.equals("start") ? Player.STARTED : n.equals("stop") || n.equals("close") ? Player.CLOSED : state[0];
                return n.equals("getState") ? Integer.valueOf(state[0]) : null;
            }
        });
        field(AudioPlayer.class, "player").set(field(GameCanvas.class, "bgMusic").get(null), fake);
        GameCanvas.resumeBgMusic();
        return state;
    }

    @Test
    public void tracksPlayWithoutSoundDeviceAndEffectsRotateThreePlayers() throws Exception {
        toTitle();
        GameSettings.musicEnabled = GameSettings.soundEnabled = true;
        assertEquals(Player.STARTED, fakeMusic()[0]);
        GameCanvas.playMusic("stage.wav");
        GameCanvas.playSfx("/music/hit.wav", 1);
        GameCanvas.playScriptSfx("shot.wav");
        AudioPlayer a = GameCanvas.getSfxPlayer((short) 4), b = GameCanvas.getSfxPlayer((short) 4);
        AudioPlayer c = GameCanvas.getSfxPlayer((short) 4);
        assertTrue(a != b && b != c && a != c);
        assertSame(a, GameCanvas.getSfxPlayer((short) 4));
        assertNotSame(a, GameCanvas.getSfxPlayer((short) 3));
        GameSettings.soundEnabled = false;
        assertNull(GameCanvas.getSfxPlayer((short) 4));
        GameSettings.soundEnabled = true;
        startStage(2);
        int f = GameCanvas.instance.frameCounter;
        frames(3);
        assertTrue(f != GameCanvas.instance.frameCounter);
    }
}
