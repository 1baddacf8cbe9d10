/**
 * The player's character: melee or the gun held, and the weapon switch.
 */
public final class PlayerCharacter extends StageCharacter {
    public static final int MAX_HP = 100;

    public PlayerCharacter() {
        super(MAX_HP);
        this.id = 1;
    }

    public void resetStats() {
        // Refills current hp from the max (hp is {max, current}). StageScreen.resume uses this to
        // revive the player where it fell.
        this.hp[1] = this.hp[0];
    }

    /** Takes power off hp (halved by the shield buff), knocks back and shows the hit effect. */
    public void applyHit(int power, int hitX, int hitY, int level, int duration, short[] attackBox) {
        // State 10 is the death state that showHit sets at 0 hp, so a fallen player takes no
        // further hits and loses no more hp.
        if (this.state == 10 || this.hp[1] <= 0) {
            return;
        }
        if (Game.hasBuff(1)) {
            power /= 2;
        }
        int before = this.hp[1];
        // Clamped at 0, so the damage counted below is at most the hp left. For example, 5 hp hit
        // for 20 counts 5.
        this.hp[1] = (short) Math.max(0, this.hp[1] - power);
        if (Game.isMode(2)) {
            GameStats.damageHp += before - this.hp[1];
        }
        showHit(hitX, hitY, attackBox);
    }

    /** OK: a melee strike, or a shot from the gun held; a gun with no ammo cannot fire. */
    public void attack() {
        Weapon weapon = GameSettings.hero;
        if (weapon == null || weapon.type == 1) {
            startAttack();
            return;
        }
        if (weapon.ammo <= 0) {
            GameCanvas.instance.stageScreen.hud.show("没有弹药", 0);
            return;
        }
        --weapon.ammo;
        setState((byte) 4);
        // Marked as struck so that strikeOnce adds no melee hit during the shot's attack state.
        this.struck = true;
        short[] body = getBoxByType(1);
        int speed = Game.hasBuff(2) ? 12 : 8;
        // The shot starts 12 px above the middle of the body box. A box at y 10 that is 40 high
        // fires from y 18.
        AttackEffect.spawn(weapon.id, weapon.damage - SoundConfig.powers[SoundConfig.indexOf(SoundConfig.ids, weapon.id)], TEAM_PLAYER, weapon.getLevel(), this.direction, this.posX, speed, body[1] + body[3] / 2 - 12, this, this);
        if (weapon.sfxReady) {
            GameCanvas.playScriptSfx(weapon.sfxName);
        }
    }

    /** The melee strike lands once per attack, on its first tick. */
    public void strikeIfAttacking() {
        Weapon weapon = GameSettings.hero;
        strikeOnce(weapon == null ? 10 : weapon.damage, weapon == null ? 1 : weapon.getLevel());
    }

    /** Holds the next weapon the player owns. */
    public void nextWeapon() {
        if (Game.weapons != null && Game.weapons.length > 0) {
            int i = ArrayUtil.indexOf(Game.weapons, GameSettings.hero);
            // Wraps from the last weapon back to the first. With 3 weapons, index 2 is followed by
            // index 0.
            GameSettings.hero = Game.weapons[(i + 1) % Game.weapons.length];
            GameCanvas.instance.stageScreen.hud.show(GameSettings.hero.getName(), 0);
        }
    }
}
