/*
 * Crate actor with 20 hit points and a shared cached animation. Each takeHit subtracts the power;
 * once hp falls to 0 or below, the crate goes inactive, leaves the scene and spawns a floating
 * reward at its place. A crate already inactive ignores hits, so the reward drops once.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A breakable crate (actor type 13): shots and blasts wear it down; broken, it drops money.
 */
public final class Npc extends Actor {
    public short hp = 20;

    public Npc(int x, int y) {
        this.actorType = 13;
        this.sprite = ImageUtil.loadAnimation(null, "/battle/crate.av", 1, true);
        setPosition(x, y);
    }

    public final short[] getBoxByType(int type) {
        // Requests for box type 2 are answered with type 1 boxes.
        return this.sprite.getBoxFor(0, 0, type == 2 ? 1 : type);
    }

    public final void draw(Graphics g) {
        this.sprite.paintAt(g, this.posX, this.posY);
    }

    public final void takeHit(int power) {
        if (!this.active) {
            return;
        }
        this.hp = (short) (this.hp - power);
        if (this.hp <= 0) {
            this.active = false;
            Scene.instance.removeActor(this);
            FloatingReward.spawn(new short[] { 1, 100 }, this.posX, this.posY, true);
        }
    }
}
