import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Test;

public class PauseTest extends GameTestBase {
    @Test
    public void hidingShowsPauseScreenOkOrTapReturnsAndMusicFollows() throws Exception {
        startStage(0);
        TitleMenuTest.noNotice();
        frames(2); // the stage track starts in the frame that ends loading
        GameSettings.musicEnabled = true;
        GameCanvas c = GameCanvas.instance;
        assertEquals(Player.STARTED, MusicTest.musicState());
        // Hiding must stop the track. Showing again opens the pause screen (6), not the stage (5).
        c.hideNotify();
        assertTrue(MusicTest.musicState() != Player.STARTED);
        c.showNotify();
        assertEquals(6, GameCanvas.screenState);
        // Down does not leave the pause screen. Only OK (8) returns to the stage and restarts the
        // music.
        press(6);
        assertEquals(6, GameCanvas.screenState);
        assertTrue(MusicTest.musicState() != Player.STARTED);
        press(8);
        assertEquals(5, GameCanvas.screenState);
        assertEquals(Player.STARTED, MusicTest.musicState());
        // A phone may tell both the MIDlet and the canvas; the pause screen still stays silent.
        Main.self.pauseApp();
        c.hideNotify();
        c.showNotify();
        Main.self.startApp();
        assertEquals(6, GameCanvas.screenState);
        assertTrue(MusicTest.musicState() != Player.STARTED);
        c.pointerPressed(100, 100);
        assertEquals(5, GameCanvas.screenState);
        assertEquals(Player.STARTED, MusicTest.musicState());
    }
}
