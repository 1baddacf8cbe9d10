/**
 * Keeps the reports and result messages of the session, newest last, and prints them.
 */
public final class ReportLog {
    public static String[] entries;

    public static void write(String text) {
        // Each write adds one entry at the end and echoes it to the console.
        entries = ArrayUtil.append(entries, text);
        System.out.println("[report] " + text);
    }
}
