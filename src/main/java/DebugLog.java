/**
 * Prints debug messages when the config allows debugging.
 */
public final class DebugLog {
    public static void print(String message) {
        // Either flag turns printing on.
        if (AppFlags.allowDebug || AppFlags.debug) {
            System.out.println(message);
        }
    }
}
