/*
 * Checks the map-cache record store. Playing a stage fills it, and the title menu's cache dialog
 * keeps it when refused and deletes it when confirmed. cached scans the record store names, ask
 * opens the dialog from the title menu and returns it, and answered waits for the canvas to return
 * and checks the notice and the title state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class CacheTest extends GameTestBase {
    static boolean cached() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            if (names[i].equals(ResourceLoader.storeName(AppFlags.cacheMapGroup))) {
                return true;
            }
        }
        return false;
    }

    static ProgressScreen ask() throws Exception {
        TitleMenuTest.noNotice();
        press(8);
        waitFor("cache dialog", new Check() { public boolean ok() { return Display.getDisplay(Main.self).getCurrent() instanceof ProgressScreen; } });
        return (ProgressScreen) Display.getDisplay(Main.self).getCurrent();
    }

    static void answered(String notice) throws Exception {
        waitFor("canvas back", new Check() { public boolean ok() { return Display.getDisplay(Main.self).getCurrent() == GameCanvas.instance; } });
        assertEquals(notice, DialogManager.getText());
        assertEquals(4, GameCanvas.screenState);
    }

    @Test
    public void stageFillsCacheClearYesDeletesItNoKeepsIt() throws Exception {
        startStage(0);
        RecordStore rs = RecordStore.openRecordStore(ResourceLoader.storeName(AppFlags.cacheMapGroup), false);
        assertTrue(rs.getNumRecords() > 0);
        rs.closeRecordStore();
        TitleMenuTest.fresh();
        // Four steps down reach the title row that opens the cache dialog; the second ask presses
        // select again on that same row.
        for (int i = 0; i < 4; ++i) {
            press(6);
        }
        ask().keyPressed(rawKey(KeyMapper.softRightAction));
        answered("已取消");
        assertTrue(cached());
        // A tap at (10, 100) answers yes, unlike the right soft key used above.
        ask().pointerPressed(10, 100);
        answered("缓存已清除");
        assertFalse(cached());
    }
}
