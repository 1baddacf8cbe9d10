/*
 * Draws a block of wrapped text, optionally under an icon, inside a clipped rectangle. setText
 * stores the text and a negative tick count as the start delay. paint draws from firstLine and
 * stores the wrap routine's overflow value. update is called per frame and reads that value to
 * step firstLine down, or back to 0 when none is left over, so scrolling depends on paint having
 * run in between.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box of text wrapped by SpriteFrame.drawWrappedText. Text longer than the box scrolls one
 * line every scrollDelay updates and starts over at the end.
 */
public final class TextBox {
    private byte type;
    private int x;
    private int y;
    private int width;
    private int height;
    private int scrollDelay;
    private String text;
    private Image icon;
    private int color;
    private int firstLine;
    private int overflow;
    private int ticks;

    public TextBox(byte type, int x, int y, int width, int height, int scrollDelay) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scrollDelay = scrollDelay;
    }

    public final void clear() {
        this.text = null;
        this.icon = null;
        this.firstLine = 0;
        this.overflow = 0;
    }

    /** delay is the number of updates before scrolling starts. */
    public final void setText(String text, Image icon, int delay, int color) {
        this.text = text;
        this.icon = icon;
        this.color = color;
        // Counting up from minus delay, the first scroll comes after delay plus scrollDelay
        // updates: delay 20 with scrollDelay 10 scrolls on the 30th update.
        this.ticks = -delay;
    }

    public final void paint(Graphics g) {
        if (this.text == null) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(this.x, this.y, this.width, this.height);
        // Shifting right by x - 5 puts the icon, drawn at x 5, on the box's left edge; only x is
        // translated, so y positions stay absolute screen values.
        g.translate(this.x - 5, 0);
        g.setColor(this.color);
        int top = this.y;
        if (this.icon != null) {
            g.drawImage(this.icon, 5, top, Graphics.TOP | Graphics.LEFT);
            top += this.icon.getHeight() + 2;
        }
        this.overflow = SpriteFrame.drawWrappedText(g, this.text, ArrayUtil.font, this.width - 10, this.y + this.height, this.firstLine, 0, top, 0)[1];
        g.translate(-(this.x - 5), 0);
        // Both the translation and the caller's clip are restored, so later drawing on g is not
        // confined to this box.
        g.setClip(cx, cy, cw, ch);
    }

    public final void update() {
        if (++this.ticks >= this.scrollDelay) {
            this.ticks = 0;
            this.firstLine = this.overflow > 0 ? this.firstLine + 1 : 0;
        }
    }
}
