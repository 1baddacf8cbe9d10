import javax.microedition.lcdui.Graphics;

/**
 * Prompts drawn over every screen. Type 3 asks to sign in, type 6 offers to verify again; an alert
 * only needs OK. While one shows it takes the keys and taps.
 */
public final class OverlayManager {
    private static String text;
    private static byte type;
    private static MessageBox box;

    /**
     * A new prompt replaces any prompt still showing.
     */
    public static void show(String message, byte promptType) {
        text = message;
        type = promptType;
        box = new MessageBox(message);
    }

    public static void showAlert(String message) {
        show(message, (byte) 0);
    }

    public static boolean isShowing() {
        return text != null;
    }

    public static String getText() {
        return text;
    }

    public static void close() {
        text = null;
        box = null;
    }

    public static void draw(Graphics g) {
        if (box != null) {
            box.paint(g);
            ImageUtil.drawSoftKeys(g, "确定", type == 0 ? null : "取消");
        }
    }

    /** Left soft key or OK answers yes, the right soft key no. */
    public static boolean handleKey(int keyCode) {
        if (text == null) {
            return false;
        }
        if (keyCode == KeyMapper.softLeftAction || keyCode == 8) {
            answer(true);
        } else if (keyCode == KeyMapper.softRightAction && type != 0) {
            answer(false);
        }
        // Every key is swallowed while a prompt shows, even keys it does not use.
        return true;
    }

    /** A tap on the left half answers yes, on the right half no. */
    public static boolean handlePointer(int x, int y) {
        if (text == null) {
            return false;
        }
        // An alert closes on a tap anywhere.
        answer(type == 0 || x < GameCanvas.instance.screenWidth / 2);
        return true;
    }

    private static void answer(boolean yes) {
        // The type is kept and the prompt closed first, so a prompt shown from verify or login is
        // not cleared.
        byte answered = type;
        close();
        if (yes && answered == 6) {
            VerifyService.verify(new ResultDialogHandler());
        } else if (yes && answered == 3) {
            VerifyService.login(new ResultDialogHandler());
        }
    }
}
