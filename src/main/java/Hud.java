import javax.microedition.lcdui.Graphics;

/**
 * The stage's heads-up display: hp, money, the weapon held with its ammo, the party and the last
 * message; a race has no weapons, so its score stands alone where the weapon line goes. mode 2
 * opens the player's keys, any other mode closes them. The top-right corner is the menu button.
 */
public final class Hud {
    public static final long MESSAGE_TIME = 1500L;
    private int mode = 2;
    private String message;
    private long messageAt;
    private String partyText = "";

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return this.mode;
    }

    /** duration 0 keeps the message for the default time. */
    public final void show(String text, int duration) {
        this.message = text;
        // messageAt holds the end time, not the start; duration is in milliseconds.
        this.messageAt = System.currentTimeMillis() + (duration > 0 ? duration : MESSAGE_TIME);
    }

    public final String getMessage() {
        // Returns null once the time has passed.
        return this.message != null && System.currentTimeMillis() < this.messageAt ? this.message : null;
    }

    public final void setParty(BattleCharacter[] party) {
        // Shows only the size of the party.
        this.partyText = party == null ? "" : "队伍:" + party.length;
    }

    public final String getPartyText() {
        return this.partyText;
    }

    /** A tap on the menu button opens the stage menu; any other tap shows the touch pad. */
    public final void pointerPressed(int x, int y) {
        StageScreen stage = GameCanvas.instance.stageScreen;
        // This 50x50 top-right corner is where paint draws the menu label.
        if (x >= GameCanvas.instance.screenWidth - 50 && y < 50) {
            stage.openMenu();
        } else {
            stage.subState = 3;
        }
    }

    public final void paint(Graphics g) {
        int w = GameCanvas.instance.screenWidth;
        g.setColor(0x000000);
        g.fillRect(0, 0, w, ArrayUtil.lineHeight + 4);
        if (Game.player != null) {
            g.setColor(0x600000);
            g.fillRect(2, 2, 60, ArrayUtil.lineHeight);
            g.setColor(0xE00000);
            // The bar is 60 wide, scaled to max hp: max 100 and hp 25 give 15. Negative hp draws
            // an empty bar.
            g.fillRect(2, 2, 60 * Math.max(0, Game.player.hp[1]) / Game.player.hp[0], ArrayUtil.lineHeight);
        }
        g.setColor(0xFFD700);
        g.drawString("$" + Game.money, 66, 2, Graphics.TOP | Graphics.LEFT);
        Weapon weapon = GameSettings.hero;
        // A race hides the weapon line, and DriveTable draws its score in that spot.
        if (weapon != null && !Game.isMode(1)) {
            g.setColor(0xFFFFFF);
            // Weapons of type 1 show no ammo count.
            g.drawString(weapon.type == 1 ? weapon.getName() : weapon.getName() + " " + weapon.ammo, w - 2, ArrayUtil.lineHeight + 6, Graphics.TOP | Graphics.RIGHT);
        }
        g.setColor(0xB77400);
        g.drawString("菜单", w - 2, 2, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0x80FF80);
        g.drawString(this.partyText, 2, ArrayUtil.lineHeight + 6, Graphics.TOP | Graphics.LEFT);
        String text = getMessage();
        if (text != null) {
            g.setColor(0xFFFFFF);
            // Drawn two lines above the bottom, clear of the soft keys.
            g.drawString(text, w / 2, GameCanvas.instance.screenHeight - 2 * ArrayUtil.lineHeight - 4, Graphics.HCENTER | Graphics.TOP);
        }
        ImageUtil.drawSoftKeys(g, "菜单", null);
    }
}
