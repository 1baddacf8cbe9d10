/**
 * A weapon the player owns. Its id is a row of SoundConfig's effect table: type 1 is melee, any
 * other type fires that row's AttackEffect and spends ammo.
 */
public final class Weapon {
    public short id;
    public byte type;
    public int damage;
    public short ammo;
    public boolean sfxReady;
    public String sfxName;
    private byte level;

    public Weapon(int id, int level, int ammo) {
        this.id = (short) id;
        this.level = (byte) level;
        this.ammo = (short) ammo;
        short index = SoundConfig.indexOf(SoundConfig.ids, id);
        // An id not in the table leaves type 0 and no sound effect, and damageAt then gives 0.
        if (index >= 0) {
            this.type = SoundConfig.types[index];
            short sfx = SoundConfig.indexOf(SoundConfig.audioIds, SoundConfig.sfxIds[index]);
            this.sfxName = sfx >= 0 ? SoundConfig.audioFiles[sfx] : null;
            this.sfxReady = this.sfxName != null;
        }
        this.damage = damageAt(this.level);
    }

    public int getLevel() {
        return this.level;
    }

    /** Each level above the first adds half the table power. */
    public int damageAt(int level) {
        short index = SoundConfig.indexOf(SoundConfig.ids, this.id);
        int base = index >= 0 ? SoundConfig.powers[index] : 0;
        // With power 20, Lv1 gives 20, Lv2 30 and Lv5 60. Integer division rounds down: power 15
        // at Lv2 gives 22.
        return base + base * (level - 1) / 2;
    }

    public void upgrade() {
        ++this.level;
        // Damage is worked out again from the table, so it always matches the level.
        this.damage = damageAt(this.level);
    }

    public String getName() {
        short index = SoundConfig.indexOf(SoundConfig.ids, this.id);
        return index >= 0 ? SoundConfig.descriptions[index] : "";
    }
}
