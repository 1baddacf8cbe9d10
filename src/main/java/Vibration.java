/**
 * Screen shake: the stage is drawn offset by the pattern's values, one per frame, for the given
 * number of frames.
 */
public final class Vibration {
    private static byte framesLeft;
    private static byte[] pattern;
    private static int step;

    public static void vibrate(byte frames, byte[] offsets) {
        framesLeft = frames;
        pattern = offsets;
        step = 0;
    }

    /** The offset for this frame, 0 when the shake is over. */
    public static int nextOffset() {
        // A null pattern or a finished count gives offset 0.
        if (framesLeft <= 0 || pattern == null) {
            return 0;
        }
        --framesLeft;
        // The pattern repeats when frames outnumber its values: 3 values over 5 frames give
        // 0,1,2,0,1.
        return pattern[step++ % pattern.length];
    }
}
