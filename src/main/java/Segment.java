/*
 * A node in a chain owned by a Wave: advance moves it down by the wave's speed, and paint draws a
 * five-pixel-wide line to the next node, with the last node drawing nothing.
 */
import javax.microedition.lcdui.Graphics;

final class Segment {
    private Segment next;
    private final Wave owner;
    private short x;
    private short y;

    public Segment(Wave owner, Segment next, int x, int y) {
        this.owner = owner;
        this.next = next;
        this.x = (short) x;
        this.y = (short) y;
    }

    public final void advance() {
        this.y += Wave.getSpeed(this.owner);
    }

    public final void paint(Graphics g) {
        if (this.next != null) {
            g.setColor(1841950);

            // 画一条5像素宽的连线
            for (int i = -2; i <= 2; i++) {
                // Offsets i from -2 to 2 shift both ends together; the x shift flips sign by
                // direction, so the five strokes spread across the line.
                if (this.x < this.next.x) {
                    g.drawLine(this.x + i, this.y + i, this.next.x + i, this.next.y + i);
                } else {
                    g.drawLine(this.x - i, this.y + i, this.next.x - i, this.next.y + i);
                }
            }
        }
    }

    static short getY(Segment segment) {
        return segment.y;
    }
}
