/**
 * 16.16 fixed-point values packed in a long.
 */
public final class PackedMath {
    public static final int SHIFT = 16;

    /** Rounds to the nearest whole number. */
    public static int toInt(long value) {
        // Adds one half before shifting: 0x18000 (1.5) gives 2, and -1.5 gives -1.
        return (int) ((value + (1L << (SHIFT - 1))) >> SHIFT);
    }
}
