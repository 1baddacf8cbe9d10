/*
 * A straight-flying projectile: update moves it by an offset computed from its heading and speed,
 * and hitTest spends it on the first opposing target in its box, on sprite-layer-1 terrain or on
 * leaving the level.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The AttackEffect of kind 1: flies in its direction until it hits a unit of another team, a
 * barricade, a crate, a placement or the level's edge.
 */
public final class Bullet extends AttackEffect {
    private final byte heading;
    private final int speed;

    /**
     * Arguments arrive as x, speed, y in that order, not x, y, speed.
     */
    public Bullet(int id, int incr, byte owner, int level, int heading, int x, int speed, int y, Actor target, Actor shooter) {
        super(id, incr, owner, level);
        this.heading = (byte) heading;
        this.speed = speed;
        this.sprite = ImageUtil.loadAnimation(null, "/battle/" + this.name, 1, true);
        this.solid = false;
        setPosition(x, y);
    }

    public final void update() {
        int angle = ImageUtil.toDirection(this.heading);
        long[] step = ImageUtil.computeOffset(angle, this.speed);
        // computeOffset gives packed values, so each component passes through PackedMath.toInt
        // before it is added to the position.
        setPosition(this.posX + PackedMath.toInt(step[0]), this.posY + PackedMath.toInt(step[1]));
    }

    public final void draw(Graphics g) {
        this.sprite.setPosition(this.posX, this.posY);
        this.sprite.paint(g);
    }

    public final short[] getBoxByType(int type) {
        // Every type gets the same 4×4 box centred on the bullet: at (50, 30) it is {48, 28, 4,
        // 4}.
        return new short[] { (short) (this.posX - 2), (short) (this.posY - 2), 4, 4 };
    }

    public final short[] getBounds() {
        return new short[] { -2, -2, 4, 4 };
    }

    public final short[] getCenter() {
        return new short[] { this.posX, this.posY };
    }

    /** Deals the hit to the first target in the box; true when the bullet is spent. */
    public final boolean hitTest(short[] box) {
        Actor[] actors = Scene.instance.actors;
        // The loop returns at the first actor hit, so one bullet damages at most one target;
        // characters of its own team or the NPC team let it pass.
        for (int i = 0; box != null && actors != null && i < actors.length; ++i) {
            Actor a = actors[i];
            if (a == null || !a.active) {
                continue;
            }
            if (a.actorType == 1 && ((BattleCharacter) a).team != this.ownerType && ((BattleCharacter) a).team != BattleCharacter.TEAM_NPC
                    && ArrayUtil.intersects(a.getBoxByType(2), box)) {
                ((BattleCharacter) a).applyHit(this.power, this.posX, this.posY, this.level, this.duration, box);
                return true;
            }
            // A barricade counts only when checkHit takes the hit, which also costs it 10 hp.
            if (a.actorType == 12 && HitHandler.checkHit((HitHandler) a, box)) {
                return true;
            }
            if (a.actorType == 13 && ArrayUtil.intersects(a.getBoxByType(2), box)) {
                ((Npc) a).takeHit(this.power);
                return true;
            }
        }
        Level level = GameCanvas.instance.stageScreen.stage;
        // With no actor hit, terrain on sprite layer 1 or a position outside 0..width by 0..height
        // spends it.
        return Scene.instance.collidesWithSprite(box, 1) || this.posX < 0 || this.posY < 0 || this.posX > level.width || this.posY > level.height;
    }
}
