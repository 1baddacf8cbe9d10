/*
 * Checks saving and loading of game slots from the stage menu and the title, what survives a
 * restart, and how purchase records follow a slot. State is set through the game's static fields,
 * saved with the shared helpers or Game.save, then read back through Game.load, the title or a new
 * stage. Before reading the player, the tests wait for the new StageScreen. Clearing static fields
 * acts as a restart, since slots live in record stores.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StageMenuTest extends MenuTestBase {
    @Test
    public void stageMenuSavesLoadsAndGoesBackToTitle() throws Exception {
        startStage(0);
        StageScreen first = stage();
        // Menu entry 0 readies the stage, and the player then walks right for 10 frames so that
        // the saved position differs from the start.
        menu(0);
        assertTrue(StageScreen.isReady());
        Game.money = 777;
        hold(5);
        frames(10);
        release(5);
        short x = Game.player.posX, y = Game.player.posY;
        // Saving into slot 1 records the mode title and an info line that starts with the money,
        // then closes the menu page.
        saveInto(1);
        assertEquals("剧情模式", Game.slotTitles[1]);
        assertTrue(Game.slotInfos[1], Game.slotInfos[1].startsWith("$777 "));
        assertNull(page());
        assertTrue(StageScreen.isReady());

        // Money is changed before loading so that the load visibly restores 777 and the saved
        // position.
        Game.money = 1;
        menu(2);
        key(6);
        key(8);
        waitNewStage(first);
        assertEquals(777, Game.money);
        assertTrue(x > 60);
        assertEquals(x, Game.player.posX);
        assertEquals(y, Game.player.posY);
        menu(4);
        assertEquals(4, GameCanvas.screenState);
    }

    @Test
    public void slotKeepsTheGameAcrossRestartAndEmptySlotDoesNotLoad() throws Exception {
        startStage(2);
        Game.money = 1234;
        Inventory.add(5, 7);
        Game.weapons[1].upgrade();
        Game.weapons[1].ammo = 9;
        GameSettings.hero = Game.weapons[1];
        Game.setFlag(7);
        Game.player.hp[1] = 40;
        short x = Game.player.posX, y = Game.player.posY;
        Game.save(2);
        // A restart keeps only the record stores.
        Game.mode = 0;
        Game.money = 0;
        Game.flags = null;
        Game.weapons = null;
        Game.items = null;
        GameSettings.hero = null;
        Game.slotTitles = null;
        // loadSlotInfo rebuilds titles, info lines and icon ids from the stores. load then
        // restores mode, money, flags, both weapons with level 2 damage and ammo, the held weapon
        // as the same object, items, and the saved hp and position.
        Game.loadSlotInfo();
        assertEquals("常规模式", Game.slotTitles[2]);
        assertTrue(Game.slotInfos[2].startsWith("$1234 "));
        assertEquals(SoundConfig.iconIds[2], Game.slotIconIds[2]);
        Game.load(2);
        assertTrue(Game.isMode(2));
        assertEquals(1234, Game.money);
        assertTrue(Game.hasFlag(7));
        assertEquals(2, Game.weapons.length);
        assertEquals(2, Game.weapons[1].getLevel());
        assertEquals(Game.weapons[1].damageAt(2), Game.weapons[1].damage);
        assertEquals(9, Game.weapons[1].ammo);
        assertSame(Game.weapons[1], GameSettings.hero);
        assertEquals(7, Inventory.count(5));
        assertEquals(40, Game.savedHp);
        assertEquals(x, Game.savedX);
        assertEquals(y, Game.savedY);
        // The stage places the player where it was saved, with its hp, and starts a new report.
        GameStats.damageHp = 50;
        StageScreen old = stage();
        GameCanvas.instance.enterStage();
        waitNewStage(old);
        assertEquals(40, Game.player.hp[1]);
        assertEquals(x, Game.player.posX);
        assertEquals(0, Game.savedHp);
        assertEquals(0, GameStats.damageHp);

        try {
            // Deleting the slot 0 store may throw, and the exception is ignored. Loading that
            // empty slot from the title then stays on the SaveLoadPage.
            RecordStore.deleteRecordStore(AppFlags.rmsNames[0] + "slot0");
        } catch (Exception e) {
        }
        toTitle();
        key(6);
        key(8);
        key(8);
        assertEquals(4, GameCanvas.screenState);
        assertTrue(get(GameCanvas.instance.gameplayScreen, "page") instanceof SaveLoadPage);
    }

    @Test
    public void purchaseRecordsComeBackWithTheirSlotOnlyUntilItIsSaved() throws Exception {
        startStage(0);
        // Slot 0 is saved with 100 and slot 1 with 200, and the 20000 pack is bought after the
        // slot 1 save.
        Game.money = 100;
        saveInto(0);
        Game.money = 200;
        saveInto(1);
        pay(2);
        assertEquals(20200, Game.money);
        // A restart: the records are read back from their store as the game starts.
        set(ShopScreen.class, "buyRecords", null);
        ShopScreen.loadArchive();
        // Loading slot 1 reapplies the pack, so 200 becomes 20200, while slot 0, saved before the
        // purchase, stays at 100. Once slot 1 is saved again, the records add nothing more on
        // load.
        loadFromTitle(1);
        assertEquals(20200, Game.money);
        loadFromTitle(0);
        assertEquals(100, Game.money);
        loadFromTitle(1);
        assertEquals(20200, Game.money);
        saveInto(1);
        loadFromTitle(1);
        assertEquals(20200, Game.money);
    }
}
