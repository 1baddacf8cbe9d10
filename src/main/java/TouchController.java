/**
 * Taps while a stage page or the stage menu is open: the top third steps up, the bottom third
 * steps down and the middle chooses, as the keys do.
 */
public final class TouchController {
    public static boolean isActive() {
        return StageScreen.instance != null && !StageScreen.isInteractive();
    }

    public static void pointerPressed(int x, int y) {
        int h = GameCanvas.instance.screenHeight;
        // With h = 300, y < 100 steps up (1), y > 200 steps down (6), and anything between chooses
        // (8).
        GameCanvas.instance.stageScreen.keyPressed(y < h / 3 ? 1 : y > h * 2 / 3 ? 6 : 8);
    }
}
