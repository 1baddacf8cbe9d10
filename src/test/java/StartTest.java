/*
 * Boots the game to the title, then replays the logo sequence and checks the music prompt. The
 * right soft key turns music and sound off and goes to the title, and key 8 on a reopened prompt
 * turns both back on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startShowsLogosMusicPromptAndTitle() throws Exception {
        boot();
        assertNotNull(ResourceTable.paths);
        toTitle();
        assertEquals(4, GameCanvas.screenState);
        assertTrue(GameSettings.musicEnabled);
        // The logos again as Main shows them: each for its logoTime, then the music prompt.
        TitleMenuTest.noNotice();
        GameSettings.musicEnabled = GameSettings.soundEnabled = false;
        GameCanvas.instance.titleScreen = new MenuScreen();
        GameCanvas.screenState = 1;
        long t = System.currentTimeMillis();
        waitFor("music prompt", new Check() { public boolean ok() { return GameCanvas.screenState == 2; } });
        // The time is measured from the moment state 1 is set, so the logos together must have
        // held the screen for at least 2450 ms before the prompt.
        assertTrue(System.currentTimeMillis() - t >= 2450);
        press(KeyMapper.softRightAction);
        assertEquals(4, GameCanvas.screenState);
        assertFalse(GameSettings.musicEnabled || GameSettings.soundEnabled);
        GameCanvas.instance.showMusicPrompt();
        press(8);
        assertTrue(GameSettings.musicEnabled && GameSettings.soundEnabled);
    }
}
