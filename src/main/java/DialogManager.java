/*
 * Holds one notice at a time: show replaces any current text and restarts its clock, and the
 * notice lapses SHOW_TIME ms later.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A timed notice over every screen; keys are held while it shows.
 */
public final class DialogManager {
    public static final long SHOW_TIME = 1500L;
    private static MessageBox box;
    private static String text;
    private static long shownAt;

    public static void show(String message) {
        text = message;
        // Clearing the box makes draw build a fresh MessageBox for the new text.
        box = null;
        shownAt = System.currentTimeMillis();
    }

    public static boolean isShowing() {
        // Expiry is checked lazily on each call, so the text is cleared only when someone asks.
        if (text != null && System.currentTimeMillis() - shownAt >= SHOW_TIME) {
            text = null;
            box = null;
        }
        return text != null;
    }

    public static String getText() {
        return isShowing() ? text : null;
    }

    public static void draw(Graphics g) {
        if (isShowing()) {
            if (box == null) {
                box = new MessageBox(text);
            }
            box.paint(g);
        }
    }
}
