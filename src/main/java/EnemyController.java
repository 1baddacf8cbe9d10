import javax.microedition.lcdui.Graphics;

/**
 * Battle object whose sprite action is a small state machine: 0 waits for an enemy unit to enter
 * its range, 1 plays a wind-up, 2 moves toward the target, 3 plays out and then marks the object
 * finished.
 */
public final class EnemyController extends BattleObject
{
    private short targetX;
    private short targetY;
    private boolean finished;
    
    public EnemyController(final int id, final int team, final byte spriteId, final int power, final int x, final int y) {
        super(id, team, spriteId, power);
        this.sprite = ImageUtil.loadSprite((Sprite) null, "/battle/" + this.spriteId, 1, false);
        this.setPosition(x, y);
    }
    
    public final void setPosition(final int x, final int y) {
        this.x = (short)x;
        this.y = (short)y;
        this.sprite.setPosition(x, y);
    }
    
    public final void update() {
        // The state machine only runs while status 5 is set; once finished it stops, but the
        // sprite keeps animating.
        if (hasStatus(this.status, (byte)5) && !this.finished) {
            final int state = this.sprite.getAction();
            if (state == 0) {
                boolean found = false;
                final short[] computeArea = this.computeArea(2);
                final StageScreen stage = StageScreen.instance;
                int hit = 0;
                final Entity[] entities = stage.entities;
                if (entities != null) {
                    for (int i = 0; i < entities.length; ++i) {
                        if (entities[i].kind == 1) {
                            final Unit unit = (Unit)entities[i];
                            // Neutral units, dead units, units in action 10 and units on the
                            // owner's team are never picked; the first unit that qualifies becomes
                            // the target.
                            if (unit.team != Unit.NEUTRAL_TEAM && unit.alive && unit.action != 10 && unit.team != this.ownerTeam && ArrayUtil.intersects(unit.computeArea(1), computeArea)) {
                                this.targetX = unit.x;
                                this.targetY = unit.y;
                                found = true;
                                break;
                            }
                        }
                    }
                    hit = (found ? 1 : 0);
                }
                if (hit != 0) {
                    this.setState(1);
                }
            }
            else if (state == 1) {
                if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                    this.setState(2);
                }
            }
            else if (state == 2) {
                boolean blocked;
                // Each axis moves at most 5 pixels per update, so the object lands exactly on the
                // target instead of overshooting it.
                final byte stepX = (byte)Math.min(5, Math.abs(this.x - this.targetX));
                final byte stepY = (byte)Math.min(5, Math.abs(this.y - this.targetY));
                // The collision check uses the area from before the move; if it is blocked, the
                // step is still taken and the object then switches to state 3.
                blocked = Unit.collides(this, this.computeArea(1), stepX, stepY);
                if (this.x < this.targetX) {
                    this.x += stepX;
                }
                else if (this.x > this.targetX) {
                    this.x -= stepX;
                }
                if (this.y < this.targetY) {
                    this.y += stepY;
                }
                else if (this.y > this.targetY) {
                    this.y -= stepY;
                }
                this.setPosition(this.x, this.y);
                if (blocked || (this.x == this.targetX && this.y == this.targetY)) {
                    this.setState(3);
                }
            }
            else if (state == 3 && this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                this.finished = true;
            }
        }
        this.sprite.animate(true);
    }
    
    private void setState(final int state) {
        // Setting the same action again keeps the current frame, so repeated calls do not restart
        // the animation.
        if (state != this.sprite.getAction()) {
            this.sprite.setAction(state);
            this.sprite.setFrame(0);
        }
    }
    
    public final void paint(final Graphics graphics) {
        this.sprite.paint(graphics);
    }
    
    public final boolean attackNearby(final short[] area) {
        boolean b = false;
        // Without status 5 this acts on contact: it strikes the first intersecting unit of another
        // team. Damage is dealt only when cooldown is 0 or less, but the effect plays and true is
        // returned either way.
        if (!hasStatus(this.status, (byte)5)) {
            final Entity[] entities = StageScreen.instance.entities;
            if (entities != null) {
                for (int i = 0; i < entities.length; ++i) {
                    if (entities[i].kind == 1 && ((Unit)entities[i]).team != this.ownerTeam && ArrayUtil.intersects(((Unit)entities[i]).computeArea(1), area)) {
                        if (this.cooldown <= 0) {
                            ((Unit)entities[i]).takeHit(this.power, this.x, this.y, this.hitType, this.hitEffect, area);
                        }
                        BattleEffects.play(this, area, true);
                        return true;
                    }
                }
            }
        }
        else if (this.finished) {
            BattleEffects.play(this, area, true);
            b = true;
        }
        return b;
    }
    
    public final short[] computeArea(final int areaType) {
        return this.sprite.getArea(this.sprite.getAction(), 0, areaType);
    }
    
    public final short[] getBounds() {
        return this.sprite.getBounds();
    }
    
    public final short[] getPosition() {
        return new short[] { this.sprite.x, this.sprite.y };
    }
    
    public final void paintOverlay(final Graphics graphics) {
        this.sprite.paintOverlay(graphics);
    }
}
