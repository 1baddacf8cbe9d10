/**
 * A barricade (actor type 12): takes hits and breaks. While one stands, isLocked() is true and
 * the player does not slide round corners.
 */
public final class HitHandler extends Actor {
    /**
     * Counts barricades built minus those broken; reset() sets it back to 0.
     */
    private static int standing;
    public short hp = 30;

    public HitHandler(int x, int y) {
        this.actorType = 12;
        this.sprite = ImageUtil.loadAnimation(null, "/battle/barricade.av", 1, true);
        setPosition(x, y);
        ++standing;
    }

    static void reset() {
        standing = 0;
    }

    public static boolean isLocked() {
        return standing > 0;
    }

    public final short[] getBoxByType(int type) {
        // Type 2, the hit box, reads box 1 of the sprite.
        return this.sprite.getBoxFor(0, 0, type == 2 ? 1 : type);
    }

    public final void draw(javax.microedition.lcdui.Graphics g) {
        this.sprite.paintAt(g, this.posX, this.posY);
    }

    /** A melee attack box against the barricade. */
    public static void hitGroup(HitHandler handler, short[] box) {
        // Same as checkHit, with its result dropped.
        checkHit(handler, box);
    }

    /** Takes 10 off hp when the box touches it; at 0 it breaks and leaves the scene. */
    public static boolean checkHit(HitHandler handler, short[] box) {
        if (!handler.active || !ArrayUtil.intersects(handler.getBoxByType(2), box)) {
            return false;
        }
        // Starting at hp 30 and losing 10 per hit, the third hit breaks it.
        handler.hp -= 10;
        if (handler.hp <= 0) {
            handler.active = false;
            // Reached only once per barricade, since inactive ones return above.
            --standing;
            Scene.instance.removeActor(handler);
        }
        return true;
    }
}
