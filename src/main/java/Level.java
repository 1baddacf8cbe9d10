/**
 * One level as /data/level1.txt describes it: its size, its map of blocked cells, the scene file
 * and where the player and the level's characters stand.
 */
public final class Level {
    /**
     * In pixels; PathFinder rounds them up to whole cells.
     */
    public short width;
    public short height;
    public PathFinder map;
    public String scenePath;
    public String picsPath;
    public int stageNumber;
    public short[] playerStart;
    // {x, y} of the NPC that can join the party
    public short[] npc;
    // {enemy id, x, y}...
    public short[] enemies;
    // {effect id, x, y}...
    public short[] traps;
    // {x, y}...
    public short[] barricades;
    // {x, y}...
    public short[] crates;

    public Level(String path) {
        // Every value is read by key name from the one config text.
        String t = ArrayUtil.readConfig(path, true);
        this.width = (short) ArrayUtil.readInt(t, "width");
        this.height = (short) ArrayUtil.readInt(t, "height");
        // blocked holds {column, row} cell pairs, and pairs off the map are dropped.
        this.map = new PathFinder(this.width, this.height, ArrayUtil.readShorts(t, "blocked"));
        this.scenePath = ArrayUtil.readString(t, "scene");
        this.picsPath = ArrayUtil.readString(t, "pics");
        this.stageNumber = ArrayUtil.readInt(t, "stage");
        this.playerStart = ArrayUtil.readShorts(t, "player");
        this.npc = ArrayUtil.readShorts(t, "npc");
        this.enemies = ArrayUtil.readShorts(t, "enemies");
        this.traps = ArrayUtil.readShorts(t, "traps");
        this.barricades = ArrayUtil.readShorts(t, "barricades");
        this.crates = ArrayUtil.readShorts(t, "crates");
    }

    /** Clears the running level; the stage then loads it again from its beginning. */
    public static void restart() {
        StageScreen.reset();
        // With no player, only the stage is reset.
        if (Game.player != null) {
            Game.player.resetStats();
        }
    }
}
