import javax.microedition.lcdui.Graphics;

/**
 * Base of everything a Scene holds. actorType: 1 BattleCharacter, 2 FloatingReward, 8
 * AttackEffect, 12 HitHandler, 13 Npc.
 */
public abstract class Actor {
    /**
     * Ids start at 1000 and count up by one for each actor created.
     */
    private static short nextId = 1000;
    // Unique, so collision tests that skip the mover by id skip no other actor.
    public short id = nextId++;
    public byte actorType;
    public short posX;
    public short posY;
    public byte direction;
    public boolean visible = true;
    public boolean solid = true;
    public boolean active = true;
    public AnimationLoader sprite;

    /**
     * Moves the sprite too, so the absolute boxes it reports follow the actor. Values outside the
     * short range are cut by the casts.
     */
    public void setPosition(int x, int y) {
        this.posX = (short) x;
        this.posY = (short) y;
        if (this.sprite != null) {
            this.sprite.setPosition(x, y);
        }
    }

    public void draw(Graphics g) {
        if (this.sprite != null) {
            this.sprite.paint(g);
        }
    }

    public void paintOverlay(Graphics g) {
        if (this.sprite != null) {
            this.sprite.paintOverlay(g);
        }
    }

    /** Relative to the position, as Scene's culling reads it. */
    public short[] getBounds() {
        // Null when there is no sprite; otherwise a new {dx, dy, w, h} on each call.
        return this.sprite != null ? this.sprite.getBounds() : null;
    }

    /** 1 body, 2 takes hits, 3 deals hits; absolute coordinates. */
    public abstract short[] getBoxByType(int type);

    public void drawHitBoxes(Graphics g) {
        if (this.sprite != null) {
            this.sprite.paintBounds(g);
        }
    }
}
