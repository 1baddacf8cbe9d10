/*
 * Centred message box: the text is wrapped once, at construction, to the screen width less 40, and
 * each paint draws a dark box with an orange frame, 12 pixels from each side and as tall as its
 * lines, with every line centred.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A framed box of wrapped text in the middle of the screen.
 */
public final class MessageBox {
    private String[] lines;

    public MessageBox(String text) {
        // Needs GameCanvas.instance to be set already.
        this.lines = ArrayUtil.wrapText(text, GameCanvas.instance.screenWidth - 40);
    }

    public final void paint(Graphics g) {
        int w = GameCanvas.instance.screenWidth - 24;
        // E.g. 3 lines of 16 pixels give a box 64 high.
        int h = this.lines.length * ArrayUtil.lineHeight + 16;
        int x = 12;
        int y = (GameCanvas.instance.screenHeight - h) / 2;
        g.setColor(0x202020);
        g.fillRect(x, y, w, h);
        g.setColor(0xB77400);
        ImageUtil.strokeRect(g, x, y, w, h);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < this.lines.length; ++i) {
            g.drawString(this.lines[i], GameCanvas.instance.screenWidth / 2, y + 8 + i * ArrayUtil.lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
