import javax.microedition.lcdui.Graphics;

/**
 * The result prompt at the end of a run: shows the text, and confirm returns to the title.
 */
public final class BattleHelper {
    private static String[] lines;

    public static void showResult(String text) {
        lines = ArrayUtil.wrapText(text, GameCanvas.instance.screenWidth - 20);
    }

    public static void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        g.setColor(0xFFFFFF);
        for (int i = 0; lines != null && i < lines.length; ++i) {
            g.drawString(lines[i], 10, 10 + i * ArrayUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        ImageUtil.drawSoftKeys(g, "确定", null);
    }

    public static void confirm() {
        lines = null;
        StageScreen.backToTitle();
    }
}
