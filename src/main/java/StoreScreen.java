/*
 * Lists goods with their prices and sells the selected row for Game.money. The constructor builds
 * every row label once from getName and getPrice. handleKey turns select or the left soft key into
 * buy on the menu's selected row. buy either appends a new Weapon to Game.weapons or adds one unit
 * to the inventory, then takes the price. paint redraws the current money above the menu each time
 * it runs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Sells for Game.money. Type 3 is the portable store (item ids into the inventory), type 1 the
 * weapon shop (effect-table ids into Game.weapons). Prices come from the item and weapon tables.
 */
public final class StoreScreen extends BaseScreen {
    private final int type;
    private final short[] goods;
    private final ListMenu menu;

    public StoreScreen(int type, short[] goods) {
        this.type = type;
        this.goods = goods;
        // A null goods array gives an empty menu; labels, prices included, are built here only and
        // are not rebuilt after a purchase.
        String[] labels = new String[goods == null ? 0 : goods.length];
        for (int i = 0; i < labels.length; ++i) {
            labels[i] = getName(i) + " " + getPrice(i);
        }
        this.menu = new ListMenu((byte) 1, getMarginX() + 10, getHeaderBottom() + 30, GameCanvas.instance.screenWidth - ((getMarginX() + 10) << 1), 0, 5, ArrayUtil.lineHeight + 10, Graphics.HCENTER | Graphics.TOP);
        this.menu.setItems(labels);
    }

    private String getName(int i) {
        // Type 1 looks the id up among the effect table's ids and other types among the item ids;
        // the name comes from the same index of the matching name table.
        if (this.type == 1) {
            return SoundConfig.descriptions[SoundConfig.indexOf(SoundConfig.ids, this.goods[i])];
        }
        return SoundConfig.itemNames[SoundConfig.indexOf(SoundConfig.itemIds, this.goods[i])];
    }

    /** Weapons cost their power times 50, items 100 each. */
    int getPrice(int i) {
        if (this.type == 1) {
            // For example, a weapon whose table power is 12 costs 12 * 50 = 600.
            return SoundConfig.powers[SoundConfig.indexOf(SoundConfig.ids, this.goods[i])] * 50;
        }
        return 100;
    }

    /** Buys the row; false when money is short or the weapon is owned already. */
    final boolean buy(int i) {
        int price = getPrice(i);
        // Money is checked before ownership, so an owned weapon the player cannot afford reports
        // the money shortage instead.
        if (Game.money < price) {
            DialogManager.show("金钱不足");
            return false;
        }
        if (this.type == 1) {
            for (int w = 0; Game.weapons != null && w < Game.weapons.length; ++w) {
                if (Game.weapons[w].id == this.goods[i]) {
                    DialogManager.show("已拥有该武器");
                    return false;
                }
            }
            // The owned list is replaced by a copy one element longer, and a null list becomes a
            // one-element array; the new weapon starts at level 1 with 30 ammo.
            Weapon[] grown = new Weapon[Game.weapons == null ? 1 : Game.weapons.length + 1];
            if (Game.weapons != null) {
                System.arraycopy(Game.weapons, 0, grown, 0, Game.weapons.length);
            }
            grown[grown.length - 1] = new Weapon(this.goods[i], 1, 30);
            Game.weapons = grown;
        } else {
            Inventory.add(this.goods[i], 1);
        }
        // The price is taken only after the goods are handed over; both failure paths return
        // before this line, so money is never taken without a purchase.
        Game.money -= price;
        DialogManager.show("购买成功：" + getName(i));
        return true;
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        paintFrame(g, 4);
        paintTitle(g, this.type == 1 ? "购买武器" : "随身商店");
        paintMoney(g, Game.money, getMarginX() + 10, getHeaderBottom() + 4, Graphics.TOP | Graphics.LEFT);
        this.menu.paint(g);
        paintSoftKeys(g, (byte) 2);
    }

    public final void handleKey(int keyCode) {
        if (keyCode == 8 || keyCode == KeyMapper.softLeftAction) {
            // The empty check keeps buy from being called with a selection on a menu that has no
            // rows.
            if (this.goods != null && this.goods.length > 0) {
                buy(this.menu.getSelected());
            }
        } else if (keyCode == KeyMapper.softRightAction) {
            close();
        } else if (keyCode == 1 || keyCode == 6) {
            this.menu.moveSelection(keyCode, true);
        }
    }
}
