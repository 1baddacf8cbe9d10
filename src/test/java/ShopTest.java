/*
 * Exercises the shop menus, the weapon and portable stores, weapon upgrades and each paid purchase
 * through the shared menu test helpers. Menu labels are read from private menu texts by
 * reflection. Money, weapons, inventory counts, hp and buffs are checked after each step. Static
 * switches changed for a case, such as the coin-shop flag, are restored in finally blocks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ShopTest extends MenuTestBase {
    /**
     * Reads the labels through two reflected fields, the owner's menu and then that menu's texts.
     */
    static String[] labels(Object menuOwner) throws Exception {
        return (String[]) get(get(menuOwner, "menu"), "texts");
    }

    @Test
    public void shopFailsPaidCoinsAndSellsForMoney() throws Exception {
        startStage(2);
        menu(3);
        ShopScreen shop = (ShopScreen) page();
        assertArrayEquals(new String[] { "购买金钱", "随身商店", "购买武器", "改造武器" }, labels(shop));
        // The first key 8 opens the info box for the money pack. A second key 8 without payment
        // fails, keeps the starting 500 money and returns the shop to state 0.
        key(8);
        assertEquals("购买20000金钱！，点击确认进入购买界面。", get(get(shop, "infoBox"), "text"));
        key(8);
        assertEquals("购买失败", DialogManager.getText());
        assertEquals(500, Game.money);
        assertEquals((byte) 0, get(shop, "state"));

        // With 1100 money, the keys that follow buy an item in the portable store, a third weapon
        // in the weapon store and one weapon upgrade. Together these purchases spend all 1100.
        Game.money = 1100;
        key(6);
        key(8);
        key(8);
        assertEquals(1, Inventory.count(4));
        // The right soft key backs out of a sub-store to the shop menu; pressing it twice at the
        // end closes the shop page.
        key(KeyMapper.softRightAction);
        key(6);
        key(8);
        key(6);
        key(8);
        assertEquals(3, Game.weapons.length);
        assertEquals(3, Game.weapons[2].id);
        key(KeyMapper.softRightAction);
        key(6);
        key(8);
        key(8);
        assertEquals(2, Game.weapons[0].getLevel());
        assertEquals(0, Game.money);
        key(KeyMapper.softRightAction);
        key(KeyMapper.softRightAction);
        assertNull(page());
    }

    @Test
    public void shopMenuStoreAndUpgradeRules() throws Exception {
        startStage(0);
        // Stage 0 offers only the money and portable-store entries, and turning off the coin shop
        // removes the money entry.
        assertArrayEquals(new String[] { "购买金钱", "随身商店" }, labels(new ShopScreen()));
        SoundConfig.coinShopEnabled = false;
        try {
            assertArrayEquals(new String[] { "随身商店" }, labels(new ShopScreen()));
        } finally {
            SoundConfig.coinShopEnabled = true;
        }

        // The weapon store's checks run in order. Below 750 it refuses for lack of money, at 750
        // it refuses an owned weapon before spending, and entry 1 costs 500 and comes with 30
        // ammo, leaving 250.
        StoreScreen guns = new StoreScreen(1, SoundConfig.weaponShopItems);
        Game.money = 749;
        assertFalse(guns.buy(0));
        assertEquals("金钱不足", DialogManager.getText());
        Game.money = 750;
        assertFalse(guns.buy(0));
        assertEquals("已拥有该武器", DialogManager.getText());
        assertEquals(2, Game.weapons.length);
        assertTrue(guns.buy(1));
        assertEquals(250, Game.money);
        assertEquals(30, Game.weapons[2].ammo);
        // Entry 2 of the portable store costs 100: two buys take money from 250 to 50, and a third
        // is refused.
        StoreScreen items = new StoreScreen(3, SoundConfig.portableShopItems);
        assertTrue(items.buy(2));
        assertTrue(items.buy(2));
        assertEquals(2, Inventory.count(6));
        assertEquals(50, Game.money);
        assertFalse(items.buy(2));

        Weapon pistol = Game.weapons[1];
        // 499 is not enough for the first upgrade. The sum 500 + 1000 + 1500 + 2000 is spent to
        // the last coin on the way up to MAX_LEVEL, and each level sets damage to damageAt(level).
        Game.money = 499;
        assertFalse(UpgradeScreen.upgrade(pistol));
        Game.money = 500 + 1000 + 1500 + 2000;
        for (int level = 2; level <= UpgradeScreen.MAX_LEVEL; ++level) {
            assertTrue(UpgradeScreen.upgrade(pistol));
            assertEquals(pistol.damageAt(level), pistol.damage);
        }
        assertEquals(0, Game.money);
        // At the top level even 9999 money is refused with the max-level notice, and the level
        // stays.
        Game.money = 9999;
        assertFalse(UpgradeScreen.upgrade(pistol));
        assertEquals("已达最高等级", DialogManager.getText());
        assertEquals(UpgradeScreen.MAX_LEVEL, pistol.getLevel());

        // Wrapped info text draws no line scrolled off or below its bottom, the last one included.
        Image shot = Image.createImage(100, 40);
        SpriteFrame.drawWrappedText(shot.getGraphics(), "医疗包", ArrayUtil.font, 90, 20, 1, 0, 0, 0);
        SpriteFrame.drawWrappedText(shot.getGraphics(), "医疗包", ArrayUtil.font, 90, 20, 0, 0, 20, 0);
        // Every pixel of the 100×40 mutable image must still be white, its initial colour; alpha
        // is ignored.
        int[] rgb = new int[100 * 40];
        shot.getRGB(rgb, 0, 100, 0, 0, 100, 40);
        for (int i = 0; i < rgb.length; ++i) {
            assertEquals(0xFFFFFF, rgb[i] & 0xFFFFFF);
        }
    }

    @Test
    public void eachPaidPurchaseGivesWhatItSays() throws Exception {
        startStage(0);
        // The archive is cleared first so that only this test's purchases are reapplied later.
        ShopScreen.clearArchive();
        Game.money = 0;
        // Paid purchase 1 adds 3000 money and is appended to smsRecords as id 1; purchase 2 adds
        // 20000.
        pay(1);
        assertEquals(3000, Game.money);
        assertEquals(1, ShopScreen.smsRecords[ShopScreen.smsRecords.length - 1]);
        pay(2);
        assertEquals("获得20000金钱", DialogManager.getText());
        assertEquals(23000, Game.money);
        // Purchase 3 gives 1000 money, one of item 4 and 100 of item 5, then restarts the level
        // from load step 0.
        pay(3);
        assertEquals(24000, Game.money);
        assertEquals(1, Inventory.count(4));
        assertEquals(100, Inventory.count(5));
        // The level starts again.
        assertEquals(0, stage().loadStep);
        waitFor("level again", new Check() { public boolean ok() { return stage().loadStep == 2; } });
        // Story mode keeps those three for the slot: loading it gives them again.
        Game.money = 0;
        Game.items = null;
        ShopScreen.applyArchivedPurchases();
        assertEquals(24000, Game.money);
        assertEquals(100, Inventory.count(5));

        // Purchase 4 fills hp from 10 to 100, and purchase 5 grants buff 2 but not buff 1.
        Game.player.hp[1] = 10;
        pay(4);
        assertEquals(100, Game.player.hp[1]);
        pay(5);
        assertTrue(Game.hasBuff(2));
        assertFalse(Game.hasBuff(1));
        pay(6);
        // After purchase 6, a 40-point hit costs only 20 hp, taking it from 100 to 80.
        Game.player.applyHit(40, Game.player.posX, Game.player.posY, 1, 0, null);
        assertEquals(80, Game.player.hp[1]);

        // In stage 2 the money pack counts in buyCoin and is not reapplied from the archive, so
        // money set to 0 stays 0. Refilling hp from 50 adds 50 to recoverHp.
        startStage(2);
        ShopScreen.clearArchive();
        pay(2);
        assertEquals(20500, Game.money);
        assertEquals(20000, GameStats.buyCoin);
        Game.money = 0;
        ShopScreen.applyArchivedPurchases();
        assertEquals(0, Game.money);
        Game.player.hp[1] = 50;
        pay(4);
        assertEquals(50, GameStats.recoverHp);
    }
}
