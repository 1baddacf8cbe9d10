import javax.microedition.lcdui.Graphics;

/**
 * The touch pad of the stage's touch mode: four arrows at the bottom left hold a direction until
 * released, the button at the bottom right is OK, and a tap elsewhere hides the pad.
 */
public final class ButtonController {
    public static final int SIZE = 30;
    private static int held;

    /** {x, y} of the up, down, left and right buttons and the OK button. */
    static int[][] layout() {
        // Kept above the soft-key corners (50 high) that GameCanvas.pointerPressed takes first.
        int h = GameCanvas.instance.screenHeight - 50;
        int w = GameCanvas.instance.screenWidth;
        // The arrows form a cross one button apart. Screen 240x320 gives h 270: up (30,180), left
        // (0,210), right (60,210), down (30,240), OK (180,210).
        return new int[][] { { SIZE, h - 3 * SIZE }, { SIZE, h - SIZE }, { 0, h - 2 * SIZE }, { 2 * SIZE, h - 2 * SIZE }, { w - 2 * SIZE, h - 2 * SIZE } };
    }

    public static void pointerPressed(int x, int y) {
        int[][] b = layout();
        // Key codes are in the same order as layout() and the labels in paint.
        int[] keys = { 1, 6, 2, 5, 8 };
        for (int i = 0; i < b.length; ++i) {
            if (x >= b[i][0] && x < b[i][0] + SIZE && y >= b[i][1] && y < b[i][1] + SIZE) {
                // OK is sent once as a press and is never held in pressedKeys.
                if (keys[i] == 8) {
                    GameCanvas.instance.stageScreen.keyPressed(8);
                } else {
                    // Only one arrow is tracked, so pointerReleased lifts the last one pressed.
                    held = keys[i];
                    GameCanvas.instance.pressedKeys = ArrayUtil.append(GameCanvas.instance.pressedKeys, held);
                }
                return;
            }
        }
        GameCanvas.instance.stageScreen.subState = 0;
    }

    public static void pointerReleased() {
        if (held != 0) {
            GameCanvas.instance.pressedKeys = ArrayUtil.remove(GameCanvas.instance.pressedKeys, held);
            held = 0;
        }
    }

    public static void paint(Graphics g) {
        int[][] b = layout();
        String[] labels = { "上", "下", "左", "右", "OK" };
        for (int i = 0; i < b.length; ++i) {
            g.setColor(0x404040);
            // Drawn 2 pixels smaller to leave a gap, but pointerPressed still counts the gap as
            // part of the button.
            g.fillRect(b[i][0], b[i][1], SIZE - 2, SIZE - 2);
            g.setColor(0xFFFFFF);
            g.drawString(labels[i], b[i][0] + SIZE / 2, b[i][1] + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
