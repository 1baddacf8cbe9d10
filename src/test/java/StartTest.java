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
    }
}
