/**
 * The game's data tables, read from /data/tables.txt (key=value lines, lists comma-separated,
 * per-row lists in attributes separated by '|'). Rows of one table share their index.
 */
public final class SoundConfig {
    public static boolean musicSupported = true;
    public static boolean soundSupported = true;
    public static String checkPropertyKey = "check";

    // 音频表：编号、文件、类型（1 背景音乐，2 音效）
    public static short[] audioIds;
    public static String[] audioFiles;
    public static byte[] audioTypes;

    // 攻击效果表
    public static short[] ids;
    public static byte[] kinds;
    public static byte[] types;
    public static short[] powers;
    public static short[] hitSizes;
    public static String[] names;
    public static byte[][] attributes;
    public static short[] sfxIds;
    public static String[] descriptions;
    public static String[] iconNames;
    public static byte[] durations;

    // 图标表
    public static short[] iconIds;
    public static String[] iconFiles;
    public static byte[] iconFrames;

    // 物品表
    public static short[] itemIds;
    public static String[] itemNames;
    public static byte[] itemIcons;

    // 敌人表
    public static short[] enemyIds;
    public static String[] enemyNames;
    public static short[] enemyScores;

    // 标题菜单
    public static boolean[] muted;
    public static boolean showExtra;

    // 商店
    public static boolean coinShopEnabled;
    public static short[] productTypes;
    public static String[] orderCodes;
    public static byte[] prices;
    public static String[] productDescriptions;
    public static String[] successMessages;
    public static short[] portableShopItems;
    public static short[] weaponShopItems;

    /**
     * Reads the text once, then overwrites every table by key, so a second call replaces all
     * earlier tables.
     */
    public static void load(String path) {
        String t = ArrayUtil.readText(path);
        // "false".equals gives false for anything but that exact text, including null, so only an
        // explicit "false" turns a flag off.
        musicSupported = !"false".equals(ArrayUtil.readString(t, "musicSupported"));
        soundSupported = !"false".equals(ArrayUtil.readString(t, "soundSupported"));
        audioIds = ArrayUtil.readShorts(t, "audioIds");
        audioFiles = ArrayUtil.readStrings(t, "audioFiles");
        // Byte tables are read as shorts and then narrowed by toBytes.
        audioTypes = toBytes(ArrayUtil.readShorts(t, "audioTypes"));
        ids = ArrayUtil.readShorts(t, "ids");
        kinds = toBytes(ArrayUtil.readShorts(t, "kinds"));
        types = toBytes(ArrayUtil.readShorts(t, "types"));
        powers = ArrayUtil.readShorts(t, "powers");
        hitSizes = ArrayUtil.readShorts(t, "hitSizes");
        names = ArrayUtil.readStrings(t, "names");
        String[] rows = ArrayUtil.readStrings(t, "attributes");
        // If there is no attributes list, the array is empty and the loop does nothing; otherwise
        // there is one entry per row.
        attributes = new byte[rows == null ? 0 : rows.length][];
        for (int i = 0; i < attributes.length; ++i) {
            // An empty row gives an empty array; a row such as "3|5" is split at '|' into 3 and 5
            // and narrowed to bytes.
            attributes[i] = rows[i].equals("") ? new byte[0] : toBytes(ArrayUtil.toShorts(ArrayUtil.split(rows[i], '|')));
        }
        sfxIds = ArrayUtil.readShorts(t, "sfxIds");
        descriptions = ArrayUtil.readStrings(t, "descriptions");
        iconNames = ArrayUtil.readStrings(t, "iconNames");
        durations = toBytes(ArrayUtil.readShorts(t, "durations"));
        iconIds = ArrayUtil.readShorts(t, "iconIds");
        iconFiles = ArrayUtil.readStrings(t, "iconFiles");
        iconFrames = toBytes(ArrayUtil.readShorts(t, "iconFrames"));
        itemIds = ArrayUtil.readShorts(t, "itemIds");
        itemNames = ArrayUtil.readStrings(t, "itemNames");
        itemIcons = toBytes(ArrayUtil.readShorts(t, "itemIcons"));
        enemyIds = ArrayUtil.readShorts(t, "enemyIds");
        enemyNames = ArrayUtil.readStrings(t, "enemyNames");
        enemyScores = ArrayUtil.readShorts(t, "enemyScores");
        showExtra = ArrayUtil.readBoolean(t, "showExtra");
        coinShopEnabled = ArrayUtil.readBoolean(t, "coinShopEnabled");
        productTypes = ArrayUtil.readShorts(t, "productTypes");
        orderCodes = ArrayUtil.readStrings(t, "orderCodes");
        prices = toBytes(ArrayUtil.readShorts(t, "prices"));
        productDescriptions = ArrayUtil.readStrings(t, "productDescriptions");
        successMessages = ArrayUtil.readStrings(t, "successMessages");
        portableShopItems = ArrayUtil.readShorts(t, "portableShopItems");
        weaponShopItems = ArrayUtil.readShorts(t, "weaponShopItems");
    }

    /** The index of id in the list, or -1. */
    public static short indexOf(short[] list, int id) {
        // A null list returns -1 at once. The first match wins, so a duplicate id later in the
        // list is never found; an id outside the short range never matches.
        for (short i = 0; list != null && i < list.length; ++i) {
            if (list[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A narrowing cast that keeps the low 8 bits: 200 becomes -56 and 300 becomes 44. A null list
     * stays null.
     */
    static byte[] toBytes(short[] values) {
        if (values == null) {
            return null;
        }
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; ++i) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
