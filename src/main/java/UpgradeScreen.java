/*
 * Lists each owned weapon with its level and upgrade price, and upgrades the selected one for
 * Game.money. handleKey passes the selected weapon to the static upgrade. upgrade checks the level
 * cap, then the money, then pays and calls Weapon.upgrade. refresh runs only on success, so the
 * labels are rebuilt with the new level and price.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Raises a weapon's level for money: the next level costs the level times 500.
 */
public final class UpgradeScreen extends BaseScreen {
    public static final int MAX_LEVEL = 5;
    private final ListMenu menu;

    public UpgradeScreen() {
        this.menu = new ListMenu((byte) 1, getMarginX() + 10, getHeaderBottom() + 30, GameCanvas.instance.screenWidth - ((getMarginX() + 10) << 1), 0, 5, ArrayUtil.lineHeight + 10, Graphics.HCENTER | Graphics.TOP);
        refresh();
    }

    private void refresh() {
        // The selection is read before the rows are replaced and set back afterwards, so the
        // cursor stays on the weapon just upgraded.
        int selected = this.menu.getSelected();
        String[] labels = new String[Game.weapons == null ? 0 : Game.weapons.length];
        for (int i = 0; i < labels.length; ++i) {
            labels[i] = Game.weapons[i].getName() + " Lv" + Game.weapons[i].getLevel() + " " + getPrice(Game.weapons[i]);
        }
        this.menu.setItems(labels);
        this.menu.select(selected);
    }

    static int getPrice(Weapon weapon) {
        // A level 1 weapon costs 500 to raise and a level 4 one 2000; since level 5 is refused,
        // 2000 is the highest price ever paid.
        return weapon.getLevel() * 500;
    }

    /** false when the weapon is at the top level or money is short. */
    static boolean upgrade(Weapon weapon) {
        if (weapon.getLevel() >= MAX_LEVEL) {
            DialogManager.show("已达最高等级");
            return false;
        }
        if (Game.money < getPrice(weapon)) {
            DialogManager.show("金钱不足");
            return false;
        }
        // Money is taken before Weapon.upgrade raises the level, because getPrice reads the
        // current level and would charge the next level's price afterwards.
        Game.money -= getPrice(weapon);
        weapon.upgrade();
        DialogManager.show("改造成功");
        return true;
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        paintFrame(g, 4);
        paintTitle(g, "改造武器");
        paintMoney(g, Game.money, getMarginX() + 10, getHeaderBottom() + 4, Graphics.TOP | Graphics.LEFT);
        this.menu.paint(g);
        paintSoftKeys(g, (byte) 2);
    }

    public final void handleKey(int keyCode) {
        if (keyCode == 8 || keyCode == KeyMapper.softLeftAction) {
            if (Game.weapons != null && Game.weapons.length > 0 && upgrade(Game.weapons[this.menu.getSelected()])) {
                refresh();
            }
        } else if (keyCode == KeyMapper.softRightAction) {
            close();
        } else if (keyCode == 1 || keyCode == 6) {
            this.menu.moveSelection(keyCode, true);
        }
    }
}
