/**
 * The logo list that MenuScreen shows at start: paths, times in ms and optional background colours.
 */
public final class ResourceTable {
    public static String[] paths;
    /**
     * These arrays line up by index with paths: durations[i] and colors[i] belong to paths[i].
     */
    public static short[] durations;
    public static int[] colors;
}
