/*
 * Drives the title menu by keys and taps. fresh reaches the title with no notice showing. choose
 * then moves down with key 6 and confirms with key 8, checking that state 5 and the chosen mode
 * follow. The tests check that a locked item only shows a notice and that the save page opens and
 * closes. They also check that a started mode shows a loading bar whose tips fit the screen and
 * whose progress rises, and that the menu loses a row when allowNoCache is on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleMenuTest extends GameTestBase {
    static LoadingScreen title() {
        return GameCanvas.instance.gameplayScreen;
    }

    static void noNotice() throws Exception {
        waitFor("notice gone", new Check() { public boolean ok() { return !DialogManager.isShowing(); } });
    }

    static void fresh() throws Exception {
        toTitle();
        noNotice();
        GameCanvas.instance.enterLoadingScreen();
    }

    static void choose(int downs, int mode) throws Exception {
        fresh();
        while (downs-- > 0) {
            press(6);
        }
        press(8);
        assertEquals(5, GameCanvas.screenState);
        assertTrue(Game.isMode(mode));
    }

    @Test
    public void itemsDoWhatTheySayLockedOnlySaysSoAndModesLoadBehindTheBar() throws Exception {
        fresh();
        // Key 1 from a fresh menu moves the selection to index 5.
        press(1);
        assertEquals(5, LoadingScreen.getPanel(title()).getSelected());
        // With index 5 locked, the tap below only shows a notice naming the item, and the screen
        // stays at state 4.
        GameSettings.locked[5] = true;
        GameCanvas.instance.pointerPressed(100, 100);
        assertEquals("退出游戏尚未开启", DialogManager.getText());
        assertEquals(4, GameCanvas.screenState);
        noNotice();
        // Two presses of key 6 from there reach the row whose left soft key opens a SaveLoadPage,
        // and the right soft key sets the page back to null.
        press(6);
        press(6);
        press(KeyMapper.softLeftAction);
        assertTrue(MusicTest.field(LoadingScreen.class, "page").get(title()) instanceof SaveLoadPage);
        press(KeyMapper.softRightAction);
        assertNull(MusicTest.field(LoadingScreen.class, "page").get(title()));
        assertEquals(4, GameCanvas.screenState);

        // Two downs and key 8 start mode 1. The StageScreen's loading bar is read by reflection
        // once it exists.
        choose(2, 1);
        final StageScreen s = GameCanvas.instance.stageScreen;
        final java.lang.reflect.Field f = MusicTest.field(StageScreen.class, "bar");
        // A failed reflective read counts as not ready yet, so the wait keeps polling instead of
        // failing.
        waitFor("bar", new Check() { public boolean ok() { try { return f.get(s) != null; } catch (Exception e) { return false; } } });
        Object bar = f.get(s);
        assertNotNull(MusicTest.field(LoadingBar.class, "tipAvatar").get(bar));
        String[] tip = (String[]) MusicTest.field(LoadingBar.class, "tipMsg").get(bar);
        // Each tip line must fit the screen width less 10 pixels.
        for (int i = 0; i < tip.length; ++i) {
            assertTrue(ArrayUtil.font.stringWidth(tip[i]) <= GameCanvas.instance.screenWidth - 10);
        }
        byte p = MusicTest.field(LoadingBar.class, "shownProgress").getByte(bar);
        // shownProgress must rise within five frames, so the bar moves while the stage loads.
        frames(5);
        assertTrue(MusicTest.field(LoadingBar.class, "shownProgress").getByte(bar) > p);
        // Waits for state 3 before leaving, then starts modes 2 and 0, each from a fresh title.
        waitFor("racing", new Check() { public boolean ok() { return s.state == 3; } });
        choose(3, 2);
        choose(0, 0);
    }

    @Test
    public void clearCacheRowShowsOnlyWhenTheConfigCachesAGroup() throws Exception {
        toTitle();
        AppFlags.allowNoCache = true;
        fresh();
        AppFlags.allowNoCache = false;
        // Key 1 lands on index 4 with allowNoCache on but on index 5 with it off, so one row fewer
        // shows when it is set.
        press(1);
        assertEquals(4, LoadingScreen.getPanel(title()).getSelected());
        fresh();
        press(1);
        assertEquals(5, LoadingScreen.getPanel(title()).getSelected());
    }
}
