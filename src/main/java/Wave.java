import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One edge line of the road: a chain of Segments moving down at the road's speed. New segments
 * join at the top, a little left or right of the last, and old ones drop off below the screen.
 */
public final class Wave {
    public static final int SPACING = 40;
    private final int baseX;
    private final Vector segments = new Vector();
    private int speed;

    public Wave(int baseX, int speed) {
        this.baseX = baseX;
        this.speed = speed;
        Segment below = null;
        // Segments start at 80 below the screen and go up to 40 above it, 40 apart, each linked to
        // the one below. On a 320 screen that is y 400 down to -40, 12 segments.
        for (int y = GameCanvas.instance.screenHeight + 2 * SPACING; y >= -SPACING; y -= SPACING) {
            below = new Segment(this, below, baseX, y);
            this.segments.addElement(below);
        }
    }

    static int getSpeed(Wave wave) {
        return wave.speed;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void update() {
        for (int i = 0; i < this.segments.size(); ++i) {
            ((Segment) this.segments.elementAt(i)).advance();
        }
        // The last element is always the topmost segment.
        Segment top = (Segment) this.segments.lastElement();
        if (Segment.getY(top) > -SPACING) {
            // The jitter is taken from baseX, not from the last segment's x, so the line never
            // drifts away.
            this.segments.addElement(new Segment(this, top, this.baseX + ImageUtil.randomInt(-6, 6), Segment.getY(top) - SPACING));
        }
        // A segment is dropped once the one above it is off the screen too, so no visible line
        // ends at a dropped point.
        while (Segment.getY((Segment) this.segments.elementAt(0)) > GameCanvas.instance.screenHeight + 2 * SPACING) {
            this.segments.removeElementAt(0);
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < this.segments.size(); ++i) {
            ((Segment) this.segments.elementAt(i)).paint(g);
        }
    }
}
