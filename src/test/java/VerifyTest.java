/*
 * Checks how ResultDialogHandler turns each (code, sub, message) result into a log entry and an
 * overlay. The result helper closes any overlay, feeds one result, then checks that the message
 * was logged last and that the overlay text and type match. The title test checks that
 * VerifyService.verify's refusal asks once, that a yes retries by keys and taps, and that a no
 * closes the overlay.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class VerifyTest extends GameTestBase {
    static String last() {
        return ReportLog.entries[ReportLog.entries.length - 1];
    }

    static void result(int code, int sub, String msg, String shown, int type) throws Exception {
        OverlayManager.close();
        new ResultDialogHandler().onResult((byte) code, (byte) sub, msg);
        assertEquals(msg, last());
        assertEquals(shown, OverlayManager.getText());
        // A null shown means no overlay opens, so the type is checked only when one does.
        assertTrue(shown == null || type == MusicTest.field(OverlayManager.class, "type").getByte(null));
    }

    @Test
    public void titleAsksOnceRefusalRetriesOnYesByKeysAndTapsClosesOnNo() throws Exception {
        TitleMenuTest.fresh();
        assertTrue(java.util.Arrays.asList(ReportLog.entries).contains("验证失败，服务器拒绝"));
        // n is the log size before the prompts, and each verify call or retry adds one refusal
        // entry.
        int n = ReportLog.entries.length;
        assertFalse(OverlayManager.isShowing());
        String refused = "验证失败，服务器拒绝，是否重试？";
        VerifyService.verify(new ResultDialogHandler());
        assertEquals(refused, OverlayManager.getText());
        // Key 6 pressed under the overlay leaves the menu selection at 0.
        press(6);
        assertEquals(0, LoadingScreen.getPanel(TitleMenuTest.title()).getSelected());
        // The left soft key, key 8 and a tap on the left side each retry and get the same refusal.
        // With the verify call above, that makes four new entries.
        press(KeyMapper.softLeftAction);
        press(8);
        GameCanvas.instance.pointerPressed(10, 100);
        assertEquals(refused, OverlayManager.getText());
        assertEquals(n + 4, ReportLog.entries.length);
        // A tap on the right side declines, which closes the overlay without adding an entry.
        GameCanvas.instance.pointerPressed(GameCanvas.instance.screenWidth - 10, 100);
        assertFalse(OverlayManager.isShowing());
        VerifyService.verify(new ResultDialogHandler());
        // The right soft key also declines, so the only new entry is the one from verify.
        press(KeyMapper.softRightAction);
        assertFalse(OverlayManager.isShowing());
        assertEquals(n + 5, ReportLog.entries.length);
        assertEquals(4, GameCanvas.screenState);
    }

    @Test
    public void eachResultCodeBranch() throws Exception {
        startStage(0);
        TitleMenuTest.noNotice();
        result(0, 1, "甲", "甲，是否马上登录？", 3);
        // The left soft key calls VerifyService.login, whose code 2, sub 3 refusal shows its
        // message with the retry question appended.
        press(KeyMapper.softLeftAction);
        assertEquals("登录失败，服务器拒绝是否重试？", OverlayManager.getText());
        result(0, 2, "乙", "乙，是否现在去完善个人资料？", 3);
        result(0, 9, "丙", "丙", 0);
        result(2, 4, "丁", "丁，是否重试？", 6);
        // Sub 5 ignores the message and shows fixed text.
        result(2, 5, "x", "拒绝联网，验证失败，重新验证如果无法联网，要重新启动游戏尝试验证，是否重试？", 6);
        result(2, 3, "戊", "戊是否重试？", 6);
        // Code 1 opens no overlay and leaves state 5, while code 0 with sub 0 shows the message
        // and returns to the title at state 4.
        result(1, 0, "己", null, 0);
        assertEquals(5, GameCanvas.screenState);
        result(0, 0, "庚", "庚", 0);
        assertEquals(4, GameCanvas.screenState);
        press(KeyMapper.softRightAction);
        assertTrue(OverlayManager.isShowing());
        press(8);
        assertFalse(OverlayManager.isShowing());
        // Code 2 with sub 0 shows fixed text and hands the message to DialogManager. The first key
        // 8 closes that notice, and the overlay stays until the second key 8.
        result(2, 0, "辛", "恭喜您成功通过验证！请尽情享受游戏的乐趣吧！（丧尸危机2官方论坛：wap.gameforum.example）", 0);
        assertEquals("辛", DialogManager.getText());
        press(8);
        assertTrue(OverlayManager.isShowing());
        TitleMenuTest.noNotice();
        press(8);
        assertFalse(OverlayManager.isShowing());
    }
}
