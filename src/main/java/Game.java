/*
 * Keeps the game's state in static fields and moves it to and from the device's record stores, one
 * store per key holding a single record. save writes a display header (title, info line, icon)
 * followed by the body, and load skips the header and reads the body back field for field in the
 * same order, so the two methods must change together. loadSlotInfo reads only the headers for the
 * slot menu and runs again after every save. The player's hp and position are not applied on load
 * but held in savedHp, savedX and savedY for the stage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The running game's data: mode, story flags, money, weapons, items and the save slots. Slots
 * and other records live in record stores and survive a restart.
 */
public final class Game {
    // 0 剧情，1 竞速，2 常规
    public static byte mode;
    /**
     * Kept free of duplicates by setFlag; null means no flags.
     */
    public static int[] flags;
    public static int money;
    public static PlayerCharacter player;
    public static Weapon[] weapons;
    // {物品编号, 数量}
    public static short[][] items;
    public static byte saveSlot;
    // 加成：1 护盾，2 加速；剩余帧数
    public static short[] buffFrames = new short[3];

    /**
     * Parallel arrays indexed by slot number, rebuilt by loadSlotInfo.
     */
    public static String[] slotTitles;
    public static String[] slotInfos;
    public static short[] slotIconIds;

    public static boolean isMode(int n) {
        return mode == n;
    }

    public static boolean hasFlag(int flag) {
        return ArrayUtil.contains(flags, flag);
    }

    public static void setFlag(int flag) {
        if (!hasFlag(flag)) {
            flags = ArrayUtil.append(flags, flag);
        }
    }

    /** A new game of the given mode: start money, the knife and the pistol, no items. Story games
     *  carry flag 0, under which the slot's purchase records are applied again on load. */
    public static void newGame(int newMode) {
        mode = (byte) newMode;
        // Only story games start with flag 0; other modes start with no flags at all.
        flags = newMode == 0 ? new int[] { 0 } : null;
        savedHp = 0;
        money = 500;
        items = null;
        // Arguments follow the order save writes them: id, level, ammo, so the pistol starts with
        // 30 ammo.
        weapons = new Weapon[] { new Weapon(1, 1, 0), new Weapon(2, 1, 30) };
        GameSettings.hero = weapons[0];
        GameSettings.party = null;
        buffFrames = new short[3];
    }

    /** Restores hp by a quarter of the maximum per step. */
    public static void heal(int steps) {
        if (player != null) {
            int before = player.hp[1];
            // Integer arithmetic, capped at the maximum: max 100 at 30 hp, one step gives 55; max
            // 90 gives 22 per step.
            player.hp[1] = (short) Math.min(player.hp[0], player.hp[1] + player.hp[0] * steps / 4);
            if (isMode(2)) {
                // Only the hp actually gained is tallied, so healing cut off at the cap counts
                // just the real increase.
                GameStats.recoverHp += player.hp[1] - before;
            }
        }
    }

    public static void activateBuff(byte buff) {
        // Activating again resets the count to 600 frames; it does not add to what is left.
        buffFrames[buff] = 600;
    }

    public static boolean hasBuff(int buff) {
        return buffFrames[buff] > 0;
    }

    // ========= 存档槽 ==========
    private static String slotKey(int slot) {
        // Each slot has its own store, named by the first configured store name plus "slot" and
        // the index.
        return AppFlags.rmsNames[0] + "slot" + slot;
    }

    /** Reads every slot's title, info and icon; an empty slot has the title "". */
    public static void loadSlotInfo() {
        slotTitles = new String[AppFlags.rmsCount];
        slotInfos = new String[AppFlags.rmsCount];
        slotIconIds = new short[AppFlags.rmsCount];
        for (int i = 0; i < AppFlags.rmsCount; ++i) {
            slotTitles[i] = "";
            slotInfos[i] = "";
            // A slot whose data fails mid-read keeps the fields read so far, with "" and 0 for the
            // rest.
            byte[] data = loadRecord(slotKey(i));
            if (data != null) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    slotTitles[i] = in.readUTF();
                    slotInfos[i] = in.readUTF();
                    slotIconIds[i] = in.readShort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void save(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            String[] modeNames = { "剧情模式", "竞速模式", "常规模式" };
            // The first three fields are the header that loadSlotInfo reads and load skips.
            out.writeUTF(modeNames[mode]);
            // Money as the Hud shows it, then month, day, hour and minute: the line fits the slot box.
            String time = ArrayUtil.now();
            out.writeUTF(new StringBuffer("$").append(money).append(" ").append(time.substring(time.indexOf('-') + 1, time.lastIndexOf(':'))).toString());
            // The icon falls back to 0 when the icon table is missing or shorter than the mode
            // index.
            out.writeShort(SoundConfig.iconIds != null && SoundConfig.iconIds.length > mode ? SoundConfig.iconIds[mode] : 0);
            // From here on the layout must match load exactly: mode, money, flag count and flags,
            // weapon count and each id, level and ammo, hero index, item count and pairs, hp, x,
            // y.
            writeByte(out, mode, "mode");
            out.writeInt(money);
            writeShort(out, (short) (flags == null ? 0 : flags.length), "flags");
            for (int i = 0; flags != null && i < flags.length; ++i) {
                out.writeInt(flags[i]);
            }
            writeShort(out, (short) (weapons == null ? 0 : weapons.length), "weapons");
            for (int i = 0; weapons != null && i < weapons.length; ++i) {
                writeShort(out, weapons[i].id, "weapon");
                writeByte(out, (byte) weapons[i].getLevel(), "weapon");
                writeShort(out, weapons[i].ammo, "weapon");
            }
            // The hero is stored as its index in weapons; load turns any index outside that array
            // back into null.
            writeShort(out, (short) ArrayUtil.indexOf(weapons, GameSettings.hero), "hero");
            writeShort(out, (short) (items == null ? 0 : items.length), "items");
            for (int i = 0; items != null && i < items.length; ++i) {
                writeShort(out, items[i][0], "item");
                writeShort(out, items[i][1], "item");
            }
            writeShort(out, player == null ? 0 : player.hp[1], "hp");
            writeShort(out, player == null ? 0 : player.posX, "x");
            writeShort(out, player == null ? 0 : player.posY, "y");
            saveRecord(slotKey(slot), bytes.toByteArray());
            // Rereading the headers lets the slot menu show the entry just written.
            loadSlotInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads a slot back; the stage places the player at the saved spot when it loads. */
    public static void load(int slot) {
        byte[] data = loadRecord(slotKey(slot));
        if (data == null) {
            // An empty slot leaves the current game untouched.
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readUTF();
            in.readUTF();
            in.readShort();
            mode = readByte(in, "mode");
            money = in.readInt();
            flags = null;
            // A stored count of 0 leaves flags null, as for a new non-story game.
            for (int i = readShort(in, "flags"); i > 0; --i) {
                flags = ArrayUtil.append(flags, in.readInt());
            }
            weapons = new Weapon[readShort(in, "weapons")];
            for (int i = 0; i < weapons.length; ++i) {
                weapons[i] = new Weapon(readShort(in, "weapon"), readByte(in, "weapon"), readShort(in, "weapon"));
            }
            short hero = readShort(in, "hero");
            GameSettings.hero = hero >= 0 && hero < weapons.length ? weapons[hero] : null;
            items = null;
            for (int i = readShort(in, "items"); i > 0; --i) {
                items = ArrayUtil.append(items, new short[] { readShort(in, "item"), readShort(in, "item") });
            }
            // Kept aside rather than applied, since load does not touch the player object.
            savedHp = readShort(in, "hp");
            savedX = readShort(in, "x");
            savedY = readShort(in, "y");
            GameSettings.party = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 读档后主角的血量与位置，舞台载入时使用
    public static short savedHp;
    public static short savedX;
    public static short savedY;

    // ========= 记录 ==========
    public static void saveRecord(String key, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            // Each store holds one record, id 1, which is overwritten once it exists.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** null when the store does not exist or is empty. */
    public static byte[] loadRecord(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte readByte(DataInputStream in, String tag) throws IOException {
        return in.readByte();
    }

    public static short readShort(DataInputStream in, String tag) throws IOException {
        return in.readShort();
    }

    public static void writeByte(DataOutputStream out, byte value, String tag) throws IOException {
        out.writeByte(value);
    }

    public static void writeShort(DataOutputStream out, short value, String tag) throws IOException {
        out.writeShort(value);
    }
}
