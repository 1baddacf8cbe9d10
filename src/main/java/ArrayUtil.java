/*
 * Static helpers for the game: growing and shrinking arrays by one element, rectangle overlap
 * tests on flat box lists, a degree lookup, drawing one cell of an image strip, timestamp text,
 * and reading resources and key=value text. Each append builds a new array and treats a null list
 * as empty, so callers must keep the return value, as in list = append(list, v). Config values
 * flow from readConfig or readText into readString, which finds the key's line, and on to readInt,
 * readStrings, readShorts and the other parsers. The shared font and lineHeight serve screen
 * layout, and wrapText measures with the same font.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 数组、文本与配置读取等通用工具。
 */
public final class ArrayUtil {

    /**
     * lineHeight is read from this font once, when the class loads, so assigning a new font later
     * does not update it.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int lineHeight = font.getHeight();

    // ========= 数组 ==========
    public static boolean contains(int[] list, int value) {
        // A null list counts as empty, so the answer is false.
        for (int i = 0; list != null && i < list.length; ++i) {
            if (list[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(byte[] list, byte value) {
        for (int i = 0; list != null && i < list.length; ++i) {
            if (list[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always a new array one longer, with value last: append(null, 5) gives {5} and append({1, 2},
     * 3) gives {1, 2, 3}.
     */
    public static int[] append(int[] list, int value) {
        int[] grown = new int[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = value;
        return grown;
    }

    /**
     * AnimationLoader builds its absolute box lists four shorts at a time through this overload.
     */
    public static short[] append(short[] list, short value) {
        short[] grown = new short[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = value;
        return grown;
    }

    public static byte[] append(byte[] list, byte value) {
        byte[] grown = new byte[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = value;
        return grown;
    }

    public static String[] append(String[] list, String value) {
        String[] grown = new String[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = value;
        return grown;
    }

    /**
     * Only forwards to append(String[], String).
     */
    public static String[] appendString(String[] list, String value) {
        return append(list, value);
    }

    /**
     * The inner array is stored as given, so later changes to it show through the grown list.
     */
    public static byte[][] append(byte[][] list, byte[] value) {
        byte[][] grown = new byte[list == null ? 1 : list.length + 1][];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = value;
        return grown;
    }

    public static short[][] append(short[][] list, short[] value) {
        short[][] grown = new short[list == null ? 1 : list.length + 1][];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = value;
        return grown;
    }

    /** Removes the first element equal to value; null when nothing is left. */
    public static int[] remove(int[] list, int value) {
        // Only the first match goes: remove({4, 7, 4}, 4) gives {7, 4}. When the value is absent,
        // or the list is null, the same reference comes back.
        for (int i = 0; list != null && i < list.length; ++i) {
            if (list[i] == value) {
                if (list.length == 1) {
                    return null;
                }
                int[] shrunk = new int[list.length - 1];
                System.arraycopy(list, 0, shrunk, 0, i);
                System.arraycopy(list, i + 1, shrunk, i, list.length - i - 1);
                return shrunk;
            }
        }
        return list;
    }

    /**
     * index must lie in 0..length-1. Unlike the other removers, an emptied list comes back as a
     * zero-length array, not null.
     */
    public static String[] remove(String[] list, int index) {
        String[] shrunk = new String[list.length - 1];
        System.arraycopy(list, 0, shrunk, 0, index);
        System.arraycopy(list, index + 1, shrunk, index, list.length - index - 1);
        return shrunk;
    }

    /**
     * A one-element list gives null whatever the index; for longer lists the index must be in
     * range.
     */
    public static byte[][] remove(byte[][] list, int index) {
        if (list.length == 1) {
            return null;
        }
        byte[][] shrunk = new byte[list.length - 1][];
        System.arraycopy(list, 0, shrunk, 0, index);
        System.arraycopy(list, index + 1, shrunk, index, list.length - index - 1);
        return shrunk;
    }

    public static short[][] remove(short[][] list, int index) {
        if (list.length == 1) {
            return null;
        }
        short[][] shrunk = new short[list.length - 1][];
        System.arraycopy(list, 0, shrunk, 0, index);
        System.arraycopy(list, index + 1, shrunk, index, list.length - index - 1);
        return shrunk;
    }

    /**
     * Matches by identity (==), not equals, so an equal but distinct string is not found; -1 when
     * absent or when the list is null.
     */
    public static int indexOf(Object[] list, Object value) {
        for (int i = 0; list != null && i < list.length; ++i) {
            if (list[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // ========= 碰撞 ==========
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are half-open, so touching boxes do not overlap: (0, 0, 10, 10) against (10, 0, 5,
        // 5) fails on 10 < 10. A box of zero width or height never overlaps anything.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Boxes are flat groups of four; any pair overlapping counts. */
    public static boolean intersects(short[] a, short[] b) {
        // The length - 3 bound reads only complete groups of four, so a trailing partial group is
        // ignored; a null list on either side gives false.
        for (int i = 0; a != null && b != null && i < a.length - 3; i += 4) {
            for (int j = 0; j < b.length - 3; j += 4) {
                if (intersects(a[i], a[i + 1], a[i + 2], a[i + 3], b[j], b[j + 1], b[j + 2], b[j + 3])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Angle in whole degrees (0 right, 90 down) from the first point to the second. */
    public static int angle(int x1, int y1, int x2, int y2) {
        // Starting bestDot at the lowest double makes degree 0 the first candidate, and the strict
        // > keeps the earliest of tied degrees. Two equal points give a dot of 0 everywhere, so
        // the answer is 0. Example: from (0, 0) to (3, -3), 3cos(a) - 3sin(a) peaks at a = 315, up
        // and to the right on a screen where y grows downward.
        int best = 0;
        double bestDot = -Double.MAX_VALUE;
        // CLDC 1.1 has no atan2, so the degree whose unit vector best matches the offset wins.
        for (int a = 0; a < 360; ++a) {
            double r = Math.toRadians(a);
            double dot = Math.cos(r) * (x2 - x1) + Math.sin(r) * (y2 - y1);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    // ========= 绘制 ==========
    /** Draws frame index of a strip of equal frames of size w x h. */
    public static void drawFrame(Graphics g, Image image, int w, int h, int index, int x, int y, int anchor) {
        // Cells run left to right, then wrap into rows. An image 96 wide with w = 32 has 3
        // columns, so index 4 is column 1, row 1, source (32, h). Nothing is drawn when w is not
        // positive or the image is narrower than one cell.
        if (image == null || w <= 0) {
            return;
        }
        int cols = image.getWidth() / w;
        if (cols <= 0) {
            return;
        }
        g.drawRegion(image, (index % cols) * w, (index / cols) * h, w, h, 0, x, y, anchor);
    }

    /**
     * Any failure, including null or undecodable data, gives null; AnimationLoader.loadPicture
     * then caches nothing.
     */
    public static Image createImage(byte[] data) {
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    // ========= 时间 ==========
    public static String formatTime(long time) {
        // Calendar months start at 0, hence the + 1. No field is zero-padded, so minute 5 prints
        // as 5, not 05. The default time zone applies.
        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date(time));
        return new StringBuffer().append(c.get(Calendar.YEAR)).append('-').append(c.get(Calendar.MONTH) + 1).append('-').append(c.get(Calendar.DAY_OF_MONTH))
                .append(' ').append(c.get(Calendar.HOUR_OF_DAY)).append(':').append(c.get(Calendar.MINUTE)).append(':').append(c.get(Calendar.SECOND)).toString();
    }

    public static String now() {
        return formatTime(System.currentTimeMillis());
    }

    // ========= 资源与文本 ==========
    public static byte[] readResource(String path) {
        try {
            // The lookup goes through ArrayUtil's class. A missing resource, or any read error,
            // gives null.
            InputStream in = ArrayUtil.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reading stops on 0 as well as on -1 (end of stream).
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String readText(String path) {
        byte[] data = readResource(path);
        if (data == null) {
            return null;
        }
        try {
            // Falls back to the platform's default encoding when UTF-8 is unsupported.
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    /** Reads a text file of key=value lines; cached reads go through ResourceLoader when asked. */
    public static String readConfig(String path, boolean cached) {
        // The cache is used only when the caller asks for it and AppFlags.cacheTxt is set; the
        // bytes then come from ResourceLoader in group AppFlags.cacheTxtGroup, and a decoding
        // failure gives null instead of falling back as readText does.
        if (cached && AppFlags.cacheTxt) {
            byte[] data = ResourceLoader.loadBytes(path, AppFlags.cacheTxtGroup);
            try {
                return data == null ? null : new String(data, "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
        return readText(path);
    }

    /**
     * Lines are trimmed, so a trailing carriage return from CRLF text is dropped, and the first
     * line starting with key= wins. For "hp = 5\nhp=7" the first line fails the prefix test
     * because of its space, so "7" comes back; key hp never matches hpmax=3.
     */
    public static String readString(String text, String key) {
        if (text == null) {
            return null;
        }
        String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i].trim();
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    public static boolean parseBoolean(String value) {
        // Only exact "true" or "1" count; "TRUE" and "yes" are false.
        return value != null && (value.equals("true") || value.equals("1"));
    }

    public static boolean readBoolean(String text, String key) {
        return parseBoolean(readString(text, key));
    }

    public static byte readByte(String text, String key) {
        // A narrowing cast: 200 becomes -56.
        return (byte) readInt(text, key);
    }

    public static int readInt(String text, String key) {
        String v = readString(text, key);
        try {
            // A missing, empty or non-numeric value all give 0, so callers cannot tell an absent
            // key from 0.
            return v == null || v.equals("") ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String[] readStrings(String text, String key) {
        String v = readString(text, key);
        if (v == null || v.equals("")) {
            return null;
        }
        // Empty entries stay: "a, b,,c" gives {"a", "b", "", "c"}.
        String[] parts = split(v, ',');
        for (int i = 0; i < parts.length; ++i) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    public static short[] readShorts(String text, String key) {
        return toShorts(readStrings(text, key));
    }

    /**
     * Each part goes through Short.parseShort, so an empty or out-of-range entry throws
     * NumberFormatException to the caller, unlike readInt, which returns 0.
     */
    static short[] toShorts(String[] parts) {
        if (parts == null) {
            return null;
        }
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            values[i] = Short.parseShort(parts[i].trim());
        }
        return values;
    }

    /**
     * Empty pieces are kept, leading and trailing ones too: "a,,b," gives {"a", "", "b", ""}, and
     * "" gives {""}, never null. Running i up to length flushes the last piece.
     */
    public static String[] split(String text, char sep) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); ++i) {
            if (i == text.length() || text.charAt(i) == sep) {
                parts.addElement(text.substring(start, i));
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Drops spaces, tabs and carriage returns and lowercases the key text. */
    public static String normalizeKeyText(String text) {
        // Null text gives "". Example: " Key A\r" becomes "keya".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; text != null && i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r') {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    public static short[] extractShorts(String text, String key) {
        String v = readString(text, key);
        // toShorts trims each part, so this yields the same numbers as readShorts.
        return v == null || v.equals("") ? null : toShorts(split(v, ','));
    }

    /** Lines "index=values" between the start and end markers, placed at their index. */
    public static short[][] extractShortGroups(String text, String start, String end, String sep) {
        // The text before sep is the slot index; the array grows to index + 1, gaps stay null and
        // a repeated index overwrites. Lines "2=5,6" and then "0=1" give {{1}, null, {5, 6}}.
        // Lines without sep, or starting with it (p of 0), are skipped.
        String[] lines = splitBetween(text, start, end, "\n");
        if (lines == null) {
            return null;
        }
        short[][] groups = null;
        for (int i = 0; i < lines.length; ++i) {
            int p = lines[i].indexOf(sep);
            if (p > 0) {
                int index = Integer.parseInt(lines[i].substring(0, p).trim());
                if (groups == null || index >= groups.length) {
                    short[][] grown = new short[index + 1][];
                    if (groups != null) {
                        System.arraycopy(groups, 0, grown, 0, groups.length);
                    }
                    groups = grown;
                }
                groups[index] = toShorts(split(lines[i].substring(p + sep.length()).trim(), ','));
            }
        }
        return groups;
    }

    /** The non-empty lines between the start and end markers. */
    public static String[] splitBetween(String text, String start, String end, String lineSep) {
        if (text == null) {
            return null;
        }
        // Only the first start marker counts, and the end marker is searched after it; with no end
        // marker, the body runs to the end of the text.
        int s = text.indexOf(start);
        if (s < 0) {
            return null;
        }
        s += start.length();
        int e = text.indexOf(end, s);
        if (e < 0) {
            e = text.length();
        }
        String body = text.substring(s, e);
        // Only the last character of lineSep splits, so "\r\n" splits on '\n', and the trim below
        // removes the '\r'. With no non-empty lines the result stays null.
        String[] lines = split(body, lineSep.charAt(lineSep.length() - 1));
        String[] result = null;
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i].trim();
            if (line.length() > 0) {
                result = append(result, line);
            }
        }
        return result;
    }

    /** Breaks text into lines no wider than width in the current font. */
    public static String[] wrapText(String text, int width) {
        // Greedy, one character at a time: when line plus c is too wide, the line is emitted and c
        // starts the next one. A '\n' forces a break and is dropped, so "\n\n" yields an empty
        // line. Empty text gives null.
        String[] result = null;
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\n' || font.stringWidth(line.toString() + c) > width) {
                result = append(result, line.toString());
                line.setLength(0);
                if (c == '\n') {
                    continue;
                }
            }
            line.append(c);
        }
        // A partial last line is kept; text ending in '\n' adds no empty line after it.
        if (line.length() > 0) {
            result = append(result, line.toString());
        }
        return result;
    }
}
