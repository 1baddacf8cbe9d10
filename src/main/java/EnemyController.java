/*
 * A battle effect whose sprite runs a small state machine when attribute flag 5 is set. It waits
 * in action 0 until an active opposing character overlaps its type-2 box, plays action 1, moves
 * toward the spotted spot in action 2, then plays action 3 and marks itself finished. update
 * drives these steps through the sprite's action index, and setState restarts the animation only
 * when the action changes. hitTest reads the same flag: without it, the effect reports a hit on
 * the first opposing character whose box overlaps the area; with it, the effect reports a hit only
 * once finished.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyController extends AttackEffect
{
    /**
     * Captured once, when the target is spotted in action 0, so the effect heads for where the
     * unit stood then, not where it moves afterwards.
     */
    private short targetX;
    private short targetY;
    /**
     * Set when action 3 reaches its last frame; from then on update skips the state machine, and
     * hitTest reports a hit for flag-5 effects.
     */
    private boolean finished;
    
    public EnemyController(final int id, final int incr, final byte owner, final int level, final int x, final int y) {
        super(id, incr, owner, level);
        // The resource path is built from the inherited name field.
        this.sprite = ImageUtil.loadAnimation(null, "/battle/" + this.name, 1, false);
        this.setPosition(x, y);
    }
    
    /**
     * Keeps the short position fields and the sprite in step; values are truncated to short.
     */
    public final void setPosition(final int x, final int y) {
        this.posX = (short)x;
        this.posY = (short)y;
        this.sprite.setPosition(x, y);
    }
    
    public final void update() {
        // Only flag-5 effects that are not finished run the state machine; all others just
        // animate.
        if (hasFlag(this.attributes, (byte)5) && !this.finished) {
            final int state = this.sprite.getAction();
            if (state == 0) {
                boolean found = false;
                // The detection box comes from the current action, which is 0 here.
                final short[] range = this.getBoxByType(2);
                final Actor[] actors = Scene.instance.actors;
                if (actors != null) {
                    for (int i = 0; i < actors.length; ++i) {
                        if (actors[i].actorType == 1) {
                            final BattleCharacter unit = (BattleCharacter)actors[i];
                            // Skips NPC-team, inactive and state-10 units and the owner's own
                            // team; the first match wins.
                            if (unit.team != BattleCharacter.TEAM_NPC && unit.active && unit.state != 10 && unit.team != this.ownerType && ArrayUtil.intersects(unit.getBoxByType(1), range)) {
                                this.targetX = unit.posX;
                                this.targetY = unit.posY;
                                found = true;
                                break;
                            }
                        }
                    }
                }
                if (found) {
                    this.setState(1);
                }
            }
            else if (state == 1) {
                // Action 1 is held until its last frame before movement starts.
                if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                    this.setState(2);
                }
            }
            else if (state == 2) {
                // Each axis moves at most 5 px per update and never past the target, e.g. 12 px
                // apart gives steps of 5, 5, then 2.
                final byte stepX = (byte)Math.min(5, Math.abs(this.posX - this.targetX));
                final byte stepY = (byte)Math.min(5, Math.abs(this.posY - this.targetY));
                // The check uses the planned steps before the position changes; when it returns
                // true, this tick's move still applies and action 3 begins.
                final boolean blocked = BattleCharacter.canMoveTo(this, this.getBoxByType(1), stepX, stepY);
                if (this.posX < this.targetX) {
                    this.posX += stepX;
                }
                else if (this.posX > this.targetX) {
                    this.posX -= stepX;
                }
                if (this.posY < this.targetY) {
                    this.posY += stepY;
                }
                else if (this.posY > this.targetY) {
                    this.posY -= stepY;
                }
                this.setPosition(this.posX, this.posY);
                if (blocked || (this.posX == this.targetX && this.posY == this.targetY)) {
                    this.setState(3);
                }
            }
            else if (state == 3 && this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                this.finished = true;
            }
        }
        // The sprite advances on every update, including when finished or when flag 5 is not set.
        this.sprite.advance(true);
    }
    
    private void setState(final int state) {
        // Re-requesting the current action leaves the frame alone, so the animation is not
        // restarted.
        if (state != this.sprite.getAction()) {
            this.sprite.setAction(state);
            this.sprite.setFrame(0);
        }
    }
    
    public final void draw(final Graphics graphics) {
        this.sprite.paint(graphics);
    }
    
    public final boolean hitTest(final short[] area) {
        boolean b = false;
        if (!hasFlag(this.attributes, (byte)5)) {
            final Actor[] actors = Scene.instance.actors;
            if (actors != null) {
                for (int i = 0; i < actors.length; ++i) {
                    if (actors[i].actorType == 1 && ((BattleCharacter)actors[i]).team != this.ownerType && ArrayUtil.intersects(actors[i].getBoxByType(1), area)) {
                        // Damage is applied only when hitSize is zero or less; the effect still
                        // plays and true is returned either way.
                        if (this.hitSize <= 0) {
                            ((BattleCharacter)actors[i]).applyHit(this.power, this.posX, this.posY, this.level, this.duration, area);
                        }
                        BattleEffects.play(this, area, true);
                        return true;
                    }
                }
            }
        }
        else if (this.finished) {
            // Flag-5 effects never apply damage here; once finished, they play the effect and
            // count as a hit.
            BattleEffects.play(this, area, true);
            b = true;
        }
        return b;
    }
    
    public final short[] getBoxByType(final int areaType) {
        // Boxes come from frame 0 of the current action, so they change as the state changes.
        return this.sprite.getBoxFor(this.sprite.getAction(), 0, areaType);
    }
    
    public final short[] getBounds() {
        return this.sprite.getBounds();
    }
    
    public final short[] getCenter() {
        return new short[] { this.sprite.x, this.sprite.y };
    }
    
    public final void paintOverlay(final Graphics graphics) {
        this.sprite.paintOverlay(graphics);
    }
}
