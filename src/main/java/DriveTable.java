/*
 * Runs a vertical racing stage: the constructor reads the row tables and road settings from a text
 * file, and update then moves the car, scrolls both road edges, spawns a unit every 30 frames,
 * moves units down at the current speed and applies hit when one touches the car. Row tables are
 * static and read by DriveUnit through the accessors, while road geometry, the car and the live
 * units belong to the instance. paint draws the same state in back-to-front order.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Racing mode (Game mode 1): reads /data/drive.txt, lays out the road and runs the race. Units made
 * from the table's rows come down at the road's speed; the car moves left and right, and holding
 * up drives fast. Road positions are 0..100 across the road.
 */
public final class DriveTable {
    /**
     * These tables are static, so each new DriveTable replaces them for every reader of the
     * accessors below.
     */
    private static String[] spriteNames;
    private static boolean[] randomSlots;
    private static byte[] types;
    private static byte[] levels;
    private static short[][][] slots;
    private static byte[] flagged;
    private static byte[] values;

    private short[] spawnPoints;
    private short[] spawnRange;
    private int roadLeft;
    private int roadWidth;
    private int baseSpeed;
    private int spawnTimer;
    private int carX;
    private AnimationLoader car;
    private Vector units = new Vector();
    private Wave leftEdge;
    private Wave rightEdge;

    public DriveTable(String path) {
        String t = ArrayUtil.readText(path);
        spriteNames = ArrayUtil.readStrings(t, "spriteNames");
        short[] random = ArrayUtil.readShorts(t, "randomSlot");
        randomSlots = new boolean[random.length];
        for (int i = 0; i < random.length; ++i) {
            // Only a stored 1 marks a slot random; any other number gives false.
            randomSlots[i] = random[i] == 1;
        }
        types = SoundConfig.toBytes(ArrayUtil.readShorts(t, "types"));
        levels = SoundConfig.toBytes(ArrayUtil.readShorts(t, "levels"));
        flagged = SoundConfig.toBytes(ArrayUtil.readShorts(t, "flagged"));
        values = SoundConfig.toBytes(ArrayUtil.readShorts(t, "values"));
        // One entry per sprite name, each left null here.
        slots = new short[spriteNames.length][][];
        this.spawnPoints = ArrayUtil.readShorts(t, "spawnPoints");
        this.spawnRange = ArrayUtil.readShorts(t, "spawnRange");
        // The road takes the middle two thirds: a 240-wide screen gives roadWidth 160 and roadLeft
        // 40.
        this.roadWidth = GameCanvas.instance.screenWidth * 2 / 3;
        this.roadLeft = (GameCanvas.instance.screenWidth - this.roadWidth) / 2;
        this.baseSpeed = ArrayUtil.readInt(t, "speed");
        this.carX = GameCanvas.instance.screenWidth / 2;
        this.car = ImageUtil.loadAnimation(null, "/drive/car.av", 5, false);
        this.leftEdge = new Wave(this.roadLeft, this.baseSpeed);
        this.rightEdge = new Wave(this.roadLeft + this.roadWidth, this.baseSpeed);
        // A fresh PlayerCharacter replaces Game.player, so the hp that obstacles take is this new
        // player's.
        Game.player = new PlayerCharacter();
    }

    static String[] spriteNames() {
        return spriteNames;
    }

    static boolean[] randomSlotFlags() {
        return randomSlots;
    }

    static byte[] types() {
        return types;
    }

    static byte[] levels() {
        return levels;
    }

    static short[][][] slotsTable() {
        return slots;
    }

    static byte[] flaggedTable() {
        return flagged;
    }

    static byte[] values() {
        return values;
    }

    static short[] spawnPoints(DriveTable table) {
        return table.spawnPoints;
    }

    static short[] spawnRange(DriveTable table) {
        return table.spawnRange;
    }

    /** A road position (0..100) as a screen x. */
    static int toScreenX(DriveTable table, int position) {
        // With roadLeft 40 and roadWidth 160, position 0 maps to 40, 50 to 120 and 100 to 200.
        return table.roadLeft + position * table.roadWidth / 100;
    }

    /** One frame: steering, the road's speed, new units, hits and the distance score. */
    public final void update() {
        boolean fast = GameCanvas.isKeyDown(1);
        // Holding up doubles one speed that drives the edges, the units and the score alike.
        int speed = fast ? this.baseSpeed * 2 : this.baseSpeed;
        if (GameCanvas.isKeyDown(2)) {
            // The car moves 4 px a frame and stops 10 px inside either road edge.
            this.carX = Math.max(this.roadLeft + 10, this.carX - 4);
        } else if (GameCanvas.isKeyDown(5)) {
            this.carX = Math.min(this.roadLeft + this.roadWidth - 10, this.carX + 4);
        }
        this.car.setPosition(this.carX, GameCanvas.instance.screenHeight - 40);
        this.car.advance(true);
        this.leftEdge.setSpeed(speed);
        this.rightEdge.setSpeed(speed);
        this.leftEdge.update();
        this.rightEdge.update();
        // spawnTimer starts at 0, so the first frame already spawns; after that a unit comes every
        // 30 frames.
        if (--this.spawnTimer <= 0) {
            this.spawnTimer = 30;
            this.units.addElement(new DriveUnit(this, ImageUtil.randomInt(0, spriteNames.length - 1)));
        }
        // Walking backwards keeps removeElementAt from skipping the unit after a removed one.
        for (int i = this.units.size() - 1; i >= 0; --i) {
            DriveUnit unit = (DriveUnit) this.units.elementAt(i);
            AnimationLoader s = DriveUnit.getSprite(unit);
            s.setPosition(s.x, s.y + speed);
            s.advance(true);
            // Only a ready unit can hit; it is applied once, marked not ready and removed in the
            // same frame.
            if (DriveUnit.isReady(unit) && ArrayUtil.intersects(s.getBoxFor(s.getAction(), 0, 1), this.car.getBoxFor(0, 0, 1))) {
                hit(unit);
                DriveUnit.clearReady(unit, false);
                this.units.removeElementAt(i);
            } else if (s.y > GameCanvas.instance.screenHeight + 40) {
                this.units.removeElementAt(i);
            }
        }
        GameStats.addSpeedScore(fast, speed);
    }

    /** A zombie counts as a kill, an obstacle costs hp, an item gives its value in money. */
    static void hit(DriveUnit unit) {
        byte type = DriveUnit.getType(unit);
        if (type == 1) {
            GameStats.addZombieKills(1);
        } else if (type == 2) {
            // Damage is level × 20, floored at 0: a level-2 obstacle takes 40, leaving 60 of 100
            // hp.
            Game.player.hp[1] = (short) Math.max(0, Game.player.hp[1] - DriveUnit.getLevel(unit) * 20);
        } else if (type == 3) {
            // DriveUnit supplies its money through the ValueProvider interface; any other type
            // does nothing.
            ValueProvider value = unit;
            Game.money += value.getValue();
        }
    }

    public final void paint(Graphics g) {
        // Order matters: grass, road, edges, units, then the car on top and the score last.
        g.setColor(0x2E4A1E);
        g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        g.setColor(0x505050);
        g.fillRect(this.roadLeft, 0, this.roadWidth, GameCanvas.instance.screenHeight);
        this.leftEdge.paint(g);
        this.rightEdge.paint(g);
        for (int i = 0; i < this.units.size(); ++i) {
            DriveUnit.getSprite((DriveUnit) this.units.elementAt(i)).paint(g);
        }
        this.car.paint(g);
        g.setColor(0xFFFFFF);
        g.drawString("分数:" + GameStats.getTotal(), GameCanvas.instance.screenWidth - 2, ArrayUtil.lineHeight + 6, Graphics.TOP | Graphics.RIGHT);
    }
}
