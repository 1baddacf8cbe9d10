import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A blast played where an attack effect ends; an effect with hitSize above 0 also deals its area
 * damage through AttackEffect.checkHits. The blast leaves the scene after its last frame.
 */
public final class BattleEffects extends Actor {
    private static Vector playing = new Vector();

    private BattleEffects(int x, int y) {
        this.actorType = 8;
        this.solid = false;
        this.sprite = ImageUtil.loadAnimation(null, "/battle/blast.av", 1, false);
        setPosition(x, y);
    }

    /**
     * The blast is optional, but checkHits always runs, so the effect deals its damage with or
     * without the picture.
     */
    public static void play(AttackEffect effect, short[] area, boolean blast) {
        short[] center = effect.getCenter();
        if (blast) {
            BattleEffects e = new BattleEffects(center[0], center[1]);
            playing.addElement(e);
            Scene.instance.addEffect(e);
        }
        effect.checkHits();
    }

    static void reset() {
        playing = new Vector();
    }

    public static void updateAll() {
        // Walks backwards so that removing an element does not skip the next one.
        for (int i = playing.size() - 1; i >= 0; --i) {
            BattleEffects e = (BattleEffects) playing.elementAt(i);
            // At its last frame the blast is removed instead of advanced.
            if (e.sprite.getFrame() >= e.sprite.getFrameCount() - 1) {
                playing.removeElementAt(i);
                Scene.instance.removeEffect(e);
            } else {
                e.sprite.advance(false);
            }
        }
    }

    public final void draw(Graphics g) {
        this.sprite.paint(g);
    }

    public final short[] getBoxByType(int type) {
        return null;
    }
}
