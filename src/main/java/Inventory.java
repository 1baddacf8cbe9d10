/**
 * The player's items, kept in Game.items as {id, count} rows.
 */
public final class Inventory {
    /**
     * Adds count to the first row with this id, so a negative count lowers it; the sum is cast to
     * short and wraps past 32767. With no matching row a new {id, count} row is appended.
     */
    public static void add(int id, int count) {
        for (int i = 0; Game.items != null && i < Game.items.length; ++i) {
            if (Game.items[i][0] == id) {
                Game.items[i][1] = (short) (Game.items[i][1] + count);
                return;
            }
        }
        Game.items = ArrayUtil.append(Game.items, new short[] { (short) id, (short) count });
    }

    /**
     * Returns 0 when Game.items is null or holds no row with this id.
     */
    public static int count(int id) {
        for (int i = 0; Game.items != null && i < Game.items.length; ++i) {
            if (Game.items[i][0] == id) {
                return Game.items[i][1];
            }
        }
        return 0;
    }
}
