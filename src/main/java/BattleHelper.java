import javax.microedition.lcdui.Graphics;

/**
 * The result prompt at the end of a run: shows the text above the soft keys, up and down scroll
 * it when it is longer than the screen, and confirm returns to the title.
 */
public final class BattleHelper {
    private static String[] lines;
    private static int first;

    public static void showResult(String text) {
        // The report's line ends and columns, as the screen shows them.
        StringBuffer shown = new StringBuffer();
        // Dropping '\r' leaves '\n' as the only line break, and a tab becomes one space before
        // wrapping.
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c != '\r') {
                shown.append(c == '\t' ? ' ' : c);
            }
        }
        // The 20 is the 10-pixel margin on each side that paint draws with.
        lines = ArrayUtil.wrapText(shown.toString(), GameCanvas.instance.screenWidth - 20);
        first = 0;
    }

    /** The number of lines that fit above the soft keys. */
    static int visibleLines() {
        // A 10 top margin plus one line and 4 for the soft keys: height 320 and lineHeight 16 give
        // (320-10-16-4)/16 = 18.
        return (GameCanvas.instance.screenHeight - 10 - ArrayUtil.lineHeight - 4) / ArrayUtil.lineHeight;
    }

    public static void scroll(int keyCode) {
        int last = lines == null ? 0 : Math.max(0, lines.length - visibleLines());
        // Key 1 scrolls up one line and any other key scrolls down; last keeps the final screen
        // full.
        first = Math.max(0, Math.min(last, first + (keyCode == 1 ? -1 : 1)));
    }

    public static void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        g.setColor(0xFFFFFF);
        for (int i = first; lines != null && i < lines.length && i < first + visibleLines(); ++i) {
            g.drawString(lines[i], 10, 10 + (i - first) * ArrayUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        ImageUtil.drawSoftKeys(g, "确定", null);
    }

    public static void confirm() {
        lines = null;
        StageScreen.backToTitle();
    }
}
