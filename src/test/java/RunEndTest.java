/*
 * Drives a stage to its end through the shared menu test helpers: the player is knocked to zero
 * hp, the stage shows a revive offer page, and the tests check what the unpaid and paid answers to
 * it do. Reports are read back from the last entry of the report log and from a fresh build, and
 * compared line by line for the regular mode and for the stage with a race. Payment is simulated
 * by setting the payment flag, which is cleared again in a finally block.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RunEndTest extends MenuTestBase {
    /**
     * Without a race, a 1000-point hit at the player's own position knocks it out; with a race, hp
     * slot 1 is zeroed directly. It then polls until the current page is a ShopScreen, treating
     * any exception while reading the page as not yet, and asserts the stage still runs before
     * returning that page.
     */
    static ShopScreen fallAndWaitForOffer() throws Exception {
        if (stage().race == null) {
            Game.player.applyHit(1000, Game.player.posX, Game.player.posY, 1, 0, null);
        } else {
            Game.player.hp[1] = 0;
        }
        waitFor("revive offer", new Check() { public boolean ok() { try { return page() instanceof ShopScreen; } catch (Exception e) { return false; } } });
        assertTrue(StageScreen.isRunning());
        return (ShopScreen) page();
    }

    /**
     * The newest report is the last array element; an empty log throws an index error rather than
     * returning null.
     */
    static String lastReport() {
        return ReportLog.entries[ReportLog.entries.length - 1];
    }

    @Test
    public void fallenRegularRunEndsWithItsReport() throws Exception {
        startStage(2);
        ShopScreen offer = fallAndWaitForOffer();
        assertEquals("原地复活继续战斗，点击确认进入购买界面。", get(get(offer, "infoBox"), "text"));
        // Key 8 on the offer, with no payment, ends in the failed-purchase notice and sub-state 2;
        // the log then holds a report with no kill rows between data: and dataEnd and no revive.
        key(8);
        assertEquals("购买失败", DialogManager.getText());
        assertEquals(2, stage().subState);
        assertTrue(lastReport().startsWith("data:\r\ndataEnd\r\nrelive=0\r\n"));
        // The end screen's text lines come from a private static field of BattleHelper, read by
        // reflection.
        String[] lines = (String[]) get(BattleHelper.class, "lines");
        assertEquals("游戏结束 总分:0", lines[0]);
        // Longer than the screen: down scrolls to the last line and stops there.
        for (int i = 0; i < lines.length; ++i) {
            key(6);
        }
        // After at least as many down presses as there are lines, the first visible line stays at
        // lines.length minus visibleLines; for example, 20 lines with 8 visible stop at 12.
        assertEquals(lines.length - BattleHelper.visibleLines(), get(BattleHelper.class, "first"));
        assertEquals("itemData=", lines[lines.length - 1]);
        // A second key 8 leaves the stage: screen state 4 and no stage remain.
        key(8);
        assertEquals(4, GameCanvas.screenState);
        assertNull(stage());
    }

    @Test
    public void reportOfEachMode() throws Exception {
        startStage(2);
        key(KeyMapper.softLeftAction);
        // Kills are recorded by enemy id, one of id 1 and two of id 2, and appear as rows of id,
        // name, points and count. The total is 1×10 + 2×20 = 50.
        GameStats.recordKill((short) 1);
        GameStats.recordKill((short) 2);
        GameStats.recordKill((short) 2);
        // A 30-point hit and one heal give damageHp=30 and recoverHp=25, so curHp is 100 - 30 + 25
        // = 95.
        Game.player.applyHit(30, Game.player.posX, Game.player.posY, 1, 0, null);
        Game.heal(1);
        Inventory.add(4, 2);
        String report = GameStats.buildReport();
        assertEquals(report, lastReport());
        assertEquals(50, GameStats.getTotal());
        assertTrue(report, report.startsWith("data:\r\n1\t丧尸\t10\t1\r\n2\t快速丧尸\t20\t2\r\ndataEnd\r\nrelive=0\r\nstartTime="));
        assertTrue(report, report.endsWith("\r\ncurHp=95/100\r\ndamageHp=30\r\nrecoverHp=25\r\nbuycoin=0\r\ngetcoin=0\r\nbulletData=2,1,15,30\r\nitemData=医疗包,2\r\n"));
        // The knife listed last leaves no stray separator, and the item data keeps its own line.
        Game.weapons = new Weapon[] { Game.weapons[1], Game.weapons[0] };
        assertTrue(GameStats.buildReport().endsWith("\r\nbulletData=2,1,15,30\r\nitemData=医疗包,2\r\n"));

        startStage(1);
        key(KeyMapper.softLeftAction);
        // restart clears the counts of the new stage before the speed and zombie scores are added.
        GameStats.restart();
        GameStats.addSpeedScore(false, 30);
        GameStats.addSpeedScore(true, 45);
        GameStats.addZombieKills(2);
        // The total matches the rows of the report below as points times count: 1×2 + 3×3 + 1×2 =
        // 13.
        assertEquals(2 + 3 * 3 + 2, GameStats.getTotal());
        report = GameStats.buildReport();
        assertTrue(report, report.startsWith("data:\r\n1\t低速\t1\t2\r\n2\t高速\t3\t3\r\n3\t丧尸\t1\t2\r\ndataEnd\r\nrelive=0\r\nstartTime="));
        // This stage's report has an endTime line and no curHp line.
        assertTrue(report, report.indexOf("\r\nendTime=") > 0 && report.indexOf("curHp") < 0);
    }

    @Test
    public void paidReviveGoesOnAndCounts() throws Exception {
        startStage(2);
        fallAndWaitForOffer();
        // The flag is cleared in finally so that a failing key press cannot leave later tests
        // paid.
        SmsPayment.paid = true;
        try {
            key(8);
        } finally {
            SmsPayment.paid = false;
        }
        // A paid revive refills hp to 100, stops the running state, closes the page and readies
        // the stage; the report then counts one revive.
        assertEquals("复活成功", DialogManager.getText());
        assertEquals(100, Game.player.hp[1]);
        assertFalse(StageScreen.isRunning());
        assertNull(page());
        assertTrue(StageScreen.isReady());
        assertTrue(GameStats.buildReport().indexOf("\r\nrelive=1\r\n") > 0);

        startStage(1);
        ShopScreen offer = fallAndWaitForOffer();
        assertEquals("原地复活继续竞速，点击确认进入购买界面。", get(get(offer, "infoBox"), "text"));
        pay(8);
        assertEquals(100, Game.player.hp[1]);
        assertFalse(StageScreen.isRunning());
        // Bought through pay in the race stage, the revive lets the race go on, which shows as the
        // total rising above the value taken just after.
        final int total = GameStats.getTotal();
        waitFor("race goes on", new Check() { public boolean ok() { return GameStats.getTotal() > total; } });
    }
}
