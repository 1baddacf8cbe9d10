/**
 * Edits the palette (PLTE chunk) of an indexed PNG before it is decoded.
 */
public final class ByteUtil {
    /** Replaces each palette colour found in from by the colour at the same index of to. */
    public static byte[] remapColors(byte[] png, int[] from, int[] to) {
        int p = findPalette(png);
        // With no palette or a missing list, the input array itself is returned.
        if (p < 0 || from == null || to == null) {
            return png;
        }
        byte[] out = new byte[png.length];
        System.arraycopy(png, 0, out, 0, png.length);
        // The chunk length sits 8 bytes before the data and the type 4 bytes before it.
        int length = readInt(png, p - 8);
        // Entries are 3 bytes (red, green, blue), and an incomplete trailing entry is skipped.
        for (int i = p; i + 2 < p + length; i += 3) {
            int color = ((png[i] & 0xFF) << 16) | ((png[i + 1] & 0xFF) << 8) | (png[i + 2] & 0xFF);
            for (int j = 0; j < from.length && j < to.length; ++j) {
                // Colours are matched against png, not out, so a colour already written is not
                // remapped again.
                if (from[j] == color) {
                    out[i] = (byte) (to[j] >> 16);
                    out[i + 1] = (byte) (to[j] >> 8);
                    out[i + 2] = (byte) to[j];
                    break;
                }
            }
        }
        // The CRC covers type and data, hence length + 4 counted from the type.
        fixCrc(out, p - 4, length + 4);
        return out;
    }

    /** Rotates the palette by index entries, giving a colour variant of the same picture. */
    public static byte[] applyPalette(byte[] png, int index) {
        int p = findPalette(png);
        if (p < 0 || index <= 0) {
            return png;
        }
        byte[] out = new byte[png.length];
        System.arraycopy(png, 0, out, 0, png.length);
        int count = readInt(png, p - 8) / 3;
        for (int i = 0; i < count; ++i) {
            // Entry i takes entry (i + index) % count: with count 4 and index 1, the order is 1,
            // 2, 3, 0.
            System.arraycopy(png, p + ((i + index) % count) * 3, out, p + i * 3, 3);
        }
        fixCrc(out, p - 4, count * 3 + 4);
        return out;
    }

    /** The offset of the PLTE data, or -1. */
    private static int findPalette(byte[] png) {
        // Skips the 8-byte PNG signature. A chunk is length, type, data and CRC: 12 bytes plus its
        // data.
        int p = 8;
        while (png != null && p + 8 <= png.length) {
            int length = readInt(png, p);
            if (png[p + 4] == 'P' && png[p + 5] == 'L' && png[p + 6] == 'T' && png[p + 7] == 'E') {
                return p + 8;
            }
            p += length + 12;
        }
        return -1;
    }

    private static int readInt(byte[] b, int p) {
        return ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
    }

    /** Writes the CRC of the length bytes from start (chunk type and data) after them. */
    private static void fixCrc(byte[] b, int start, int length) {
        int crc = 0xFFFFFFFF;
        for (int i = start; i < start + length; ++i) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; ++k) {
                // This is the CRC-32 that PNG uses, computed bit by bit with the reflected
                // polynomial.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
            }
        }
        crc = ~crc;
        int p = start + length;
        b[p] = (byte) (crc >> 24);
        b[p + 1] = (byte) (crc >> 16);
        b[p + 2] = (byte) (crc >> 8);
        b[p + 3] = (byte) crc;
    }
}
