/**
 * Player settings and the state the title menu and the stage share: sound, the held weapon, the
 * party and the title menu's icon and lock columns.
 */
public final class GameSettings {
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    /**
     * Both volumes start at 80.
     */
    public static byte musicVolume = 80;
    public static byte soundVolume = 80;
    // 当前手持的武器
    public static Weapon hero;
    // 队伍中的人物
    public static BattleCharacter[] party;
    // 标题菜单每项的图标与锁定
    public static short[] iconIds;
    public static boolean[] locked;

    /** The extra mark on the regular-mode row shows while the coin shop is on. */
    public static boolean isEnabled() {
        // Mirrors SoundConfig.coinShopEnabled; this class holds no separate setting.
        return SoundConfig.coinShopEnabled;
    }
}
