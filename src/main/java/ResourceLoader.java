/*
 * Returns resource bytes or images. Groups switched on in AppFlags are served from a record store
 * per group, which fills on first read. loadBytes first checks isCached: an uncached group reads
 * the resource directly. A cached group scans its store for a record with the same path, and on a
 * miss reads the resource and appends a new record. Each record is the path as UTF, then an int
 * length, then the bytes. loadImage only turns loadBytes' result into an Image.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Loads resource files, keeping the groups the config caches in record stores. Each record holds
 * the file path and its bytes.
 */
public final class ResourceLoader {
    public static final int STORE_VERSION = 1;

    /**
     * Plain concatenation: root "game", group "cache", index "03", suffix "101" and version 1 give
     * "gamecache03101v1".
     */
    public static String buildStoreName(String root, String group, String index, String suffix, int version) {
        return root + group + index + suffix + "v" + version;
    }

    /** The record store of a cache group, as CacheManager deletes it. */
    public static String storeName(int group) {
        // Uses the first rms name, or "game" when there is none; the group is zero-padded to two
        // digits, so group 3 gives "03" and group 12 gives "12".
        String root = AppFlags.rmsNames != null && AppFlags.rmsNames.length > 0 ? AppFlags.rmsNames[0] : "game";
        return buildStoreName(root, "cache", group < 10 ? "0" + group : "" + group, "101", STORE_VERSION);
    }

    /**
     * A negative group is never cached; otherwise the group must equal one of the four configured
     * groups whose flag is on.
     */
    private static boolean isCached(int group) {
        return group >= 0 && ((AppFlags.cacheTxt && group == AppFlags.cacheTxtGroup) || (AppFlags.cacheMap && group == AppFlags.cacheMapGroup)
                || (AppFlags.cacheAv && group == AppFlags.cacheAvGroup) || (AppFlags.cacheMusic && group == AppFlags.cacheMusicGroup));
    }

    /**
     * Synchronized, so the scan and the append of a miss run as one step, and two loads of the
     * same path cannot both add a record.
     */
    public static synchronized byte[] loadBytes(String path, int group) {
        if (!isCached(group)) {
            return ArrayUtil.readResource(path);
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(group), true);
            // Walks every record in turn and reads only the path first; the length and bytes are
            // read only for the record that matches.
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                if (in.readUTF().equals(path)) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    return data;
                }
            }
            // On a miss the resource is read; a null result is returned without writing a record,
            // so a later call reads it again.
            byte[] data = ArrayUtil.readResource(path);
            if (data != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(path);
                out.writeInt(data.length);
                out.write(data);
                byte[] record = bytes.toByteArray();
                store.addRecord(record, 0, record.length);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return ArrayUtil.readResource(path);
        } finally {
            // Runs on every exit, including the early return on a hit; an error while closing is
            // ignored.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    public static Image loadImage(String path, int group) {
        byte[] data = loadBytes(path, group);
        return data == null ? null : ArrayUtil.createImage(data);
    }
}
