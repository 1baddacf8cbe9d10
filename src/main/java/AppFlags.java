/**
 * 存放游戏启动时读取的配置。
 */
public final class AppFlags {

    // 地图图片剪切
    public static byte mapImgCut;
    // 角色动画图片剪切
    public static byte avImgCut;
    // 是否允许音乐
    public static boolean allowMusic;
    /**
     * Set only by loadConfig from the key notUseMusicClose, so it is false until that call.
     */
    public static boolean notUseMusicClose;
    // 是否允许调试
    public static boolean allowDebug;
    // 是否调试模式
    public static boolean debug;
    // 机型
    private static String model;
    // rms名字列表
    public static String[] rmsNames;
    // screenSize
    public static short[] screenSize;
    // rms名字个数
    public static byte rmsCount;

    /**
     * Holds the strings listed under the crack key, filled by loadConfig.
     */
    public static String[] crack;
    // 是否进行破解检查
    public static boolean verifyEnabled = true;

    // ========= RMS缓存分组信息 ==========
    // 是否缓存文本
    public static boolean cacheTxt;
    // 文本缓存分组
    public static byte cacheTxtGroup;
    // 是否缓存地图
    public static boolean cacheMap;
    // 地图缓存分组
    public static byte cacheMapGroup;
    // 是否缓存动画
    public static boolean cacheAv;
    // 动画缓存分组
    public static byte cacheAvGroup;
    // 是否缓存音乐
    public static boolean cacheMusic;
    // 音乐缓存分组
    public static byte cacheMusicGroup;
    // 是否需要版权信息
    public static boolean needCopyRight;
    // 图片是否使用颜色表
    public static boolean useImgColorTable;
    // 未开启任何缓存时为true
    public static boolean allowNoCache = true;

    // 是否使用玻璃镜像
    public static boolean useGlassMirror = true;
    // 是否使用Alpha镜像
    public static boolean useAlphaMirror = true;
    // 是否使用Carmark缓存
    public static boolean useCarmarkCache = true;

    // 是否填充地图背景色
    public static boolean fillMapBackColor;
    /**
     * Starts true and keeps that value unless loadConfig finds a non-empty outline entry.
     */
    public static boolean outline = true;
    /**
     * Starts true and keeps that value unless loadConfig finds a non-empty alphaFill entry.
     */
    public static boolean alphaFill = true;

    /**
     * Reads the whole config text once into str, then pulls every key out of that one string.
     * Static fields are only assigned from the keys that have a target, and the cache flags are
     * read before allowNoCache is derived from them.
     */
    public static void loadConfig(String filePath) {
        // 程序配置信息
        String str = ArrayUtil.readConfig(filePath, false);
        mapImgCut = ArrayUtil.readByte(str, "cutMapImg");  // 地图图片剪切
        avImgCut = ArrayUtil.readByte(str, "cutAvImg");    // 角色动画图片剪切
        ArrayUtil.readByte(str, "cutImg");
        allowMusic = ArrayUtil.readBoolean(str, "allowMusic");     // 是否允许使用音乐
        ArrayUtil.readBoolean(str, "playMusic");
        notUseMusicClose = ArrayUtil.readBoolean(str, "notUseMusicClose");
        ArrayUtil.readBoolean(str, "touchScreen");
        // The config must spell this key alowDebug for allowDebug to become true.
        allowDebug = ArrayUtil.readBoolean(str, "alowDebug");         // 是否允许调试
        debug = ArrayUtil.readBoolean(str, "debug");             // 是否调试模式
        model = ArrayUtil.readString(str, "model");         // 机型
        ArrayUtil.readBoolean(str, "allowUseFrameSkip");
        // These two are overwritten unconditionally here, so their true defaults last only until
        // loadConfig runs, unlike the guarded keys below.
        useGlassMirror = ArrayUtil.readBoolean(str, "useGlassMirror");
        ArrayUtil.readBoolean(str, "useWaterMirror");
        useAlphaMirror = ArrayUtil.readBoolean(str, "useAlphaMirror");
        ArrayUtil.readBoolean(str, "useMoonicNetPay");
        // 以下几项只有在配置了非空值时才覆盖默认值
        String temp_useCarmarkCache = ArrayUtil.readString(str, "useCarmarkCache");
        // With the key absent or empty, useCarmarkCache stays true and fillMapBackColor stays
        // false.
        if (temp_useCarmarkCache != null && !temp_useCarmarkCache.equals(""))
            useCarmarkCache = ArrayUtil.parseBoolean(temp_useCarmarkCache);
        String temp_fillMapBackColor = ArrayUtil.readString(str, "fillMapBackColor");
        if (temp_fillMapBackColor != null && !temp_fillMapBackColor.equals(""))
            fillMapBackColor = ArrayUtil.parseBoolean(temp_fillMapBackColor);
        String temp_outline = ArrayUtil.readString(str, "outline");
        if (temp_outline != null && !temp_outline.equals(""))
            outline = ArrayUtil.parseBoolean(temp_outline);
        String temp_alphaFill = ArrayUtil.readString(str, "alphaFill");
        if (temp_alphaFill != null && !temp_alphaFill.equals(""))
            alphaFill = ArrayUtil.parseBoolean(temp_alphaFill);
        String temp_useSms = ArrayUtil.readString(str, "useSms");
        if (temp_useSms != null && !temp_useSms.equals(""))
            ArrayUtil.parseBoolean(temp_useSms);

        // A missing model key leaves a single space instead of null, so later string use of model
        // does not meet null.
        if (model == null) {
            model = " ";
        }
        ArrayUtil.readString(str, "modelNo");
        screenSize = ArrayUtil.readShorts(str, "screenSize");
        rmsCount = ArrayUtil.readByte(str, "rmsCount");
        // rmsNames comes from its own key, so its length need not match rmsCount, including after
        // the default of 3 is applied.
        rmsNames = ArrayUtil.readStrings(str, "rmsName");   // 缓存文件名字
        // 未配置时默认3个
        if (rmsCount == 0) {
            rmsCount = 3;
        }
        crack = ArrayUtil.readStrings(str, "crack");

        // 获取缓存的信息
        cacheTxt = ArrayUtil.readBoolean(str, "cacheTxt");             // 缓存文本
        cacheTxtGroup = ArrayUtil.readByte(str, "cacheTxtGroup");      // 分组
        cacheMap = ArrayUtil.readBoolean(str, "cacheMap");             // 缓存地图
        cacheMapGroup = ArrayUtil.readByte(str, "cacheMapGroup");      // 分组
        cacheAv = ArrayUtil.readBoolean(str, "cacheAv");               // 缓存动画
        cacheAvGroup = ArrayUtil.readByte(str, "cacheAvGroup");        // 分组
        cacheMusic = ArrayUtil.readBoolean(str, "cacheMusic");         // 缓存音乐
        cacheMusicGroup = ArrayUtil.readByte(str, "cacheMusicGroup");  // 分组
        needCopyRight = ArrayUtil.readBoolean(str, "needCopyRight");
        useImgColorTable = ArrayUtil.readBoolean(str, "useImgColorTable");

        // loadConfig only clears allowNoCache and never sets it back, so if any one of the four
        // cache flags is on, it stays false.
        if (cacheTxt || cacheMap || cacheAv || cacheMusic) {
            allowNoCache = false;
        }

        ArrayUtil.readBoolean(str, "useStart");
        ArrayUtil.readBoolean(str, "useEnemyFlash");
        ArrayUtil.readBoolean(str, "unloadBeforeBattle");
        ArrayUtil.readBoolean(str, "moreSleep");
        ArrayUtil.readByte(str, "pansShowType");
        // MenuScreen copies these arrays in its constructor, so it sees them only if it is built
        // after this call.
        ResourceTable.paths = ArrayUtil.readStrings(str, "logo");
        ResourceTable.durations = ArrayUtil.readShorts(str, "logoTime");
        ArrayUtil.readInt(str, "logoBgColor");
    }
}
