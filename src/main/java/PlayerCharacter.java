/**
 * The player's BattleCharacter. Actions are laid out state * 4 + direction (0 down, 1 up, 2 left,
 * 3 right); hp is {max, current}.
 */
public final class PlayerCharacter extends BattleCharacter {
    public static final int MAX_HP = 100;
    public short[] hp = { MAX_HP, MAX_HP };
    private boolean struck;

    public PlayerCharacter() {
        this.id = 1;
    }

    public void resetStats() {
        this.hp[1] = this.hp[0];
    }

    public void setState(byte state) {
        this.state = state;
        if (this.sprite != null) {
            this.sprite.setAction(actionFor(this.sprite, state, this.direction));
        }
    }

    /** state * 4 + direction, or the direction alone when the file has fewer actions. */
    static int actionFor(AnimationLoader sprite, int state, int direction) {
        int action = state * 4 + direction;
        return action < sprite.getActionCount() ? action : direction;
    }

    public byte getActionDirection(int action) {
        return (byte) (action % 4);
    }

    public byte getActionState(int action) {
        return (byte) (action / 4);
    }

    public int hitCheck(Actor other, short[] moveBox) {
        return 0;
    }

    public boolean canHitUnits() {
        return true;
    }

    public boolean canHitTerrain() {
        return true;
    }

    /** Takes power off hp (halved by the shield buff), knocks back and shows the hit effect. */
    public void applyHit(int power, int hitX, int hitY, int level, int duration, short[] attackBox) {
        if (this.state == 10 || this.hp[1] <= 0) {
            return;
        }
        if (Game.hasBuff(1)) {
            power /= 2;
        }
        int before = this.hp[1];
        this.hp[1] = (short) Math.max(0, this.hp[1] - power);
        if (Game.isMode(2)) {
            GameStats.damageHp += before - this.hp[1];
        }
        startEffect(SoundConfig.ids[0], getBackAngle(hitX, hitY), attackBox);
        Vibration.vibrate((byte) 4, new byte[] { 2, -2 });
        if (this.hp[1] <= 0) {
            setState((byte) 10);
        } else {
            setAttackState(2 * 4 + this.direction, 1, this.direction, false);
        }
    }

    /** OK: a melee strike, or a shot from the gun held; a gun with no ammo cannot fire. */
    public void attack() {
        Weapon weapon = GameSettings.hero;
        if (weapon == null || weapon.type == 1) {
            setState((byte) 4);
            this.struck = false;
            return;
        }
        if (weapon.ammo <= 0) {
            GameCanvas.instance.stageScreen.hud.show("没有弹药", 0);
            return;
        }
        --weapon.ammo;
        setState((byte) 4);
        this.struck = true;
        short[] body = getBoxByType(1);
        int speed = Game.hasBuff(2) ? 12 : 8;
        AttackEffect.spawn(weapon.id, weapon.damage - SoundConfig.powers[SoundConfig.indexOf(SoundConfig.ids, weapon.id)], TEAM_PLAYER, weapon.getLevel(), this.direction, this.posX, speed, body[1] + body[3] / 2 - 12, this, this);
        if (weapon.sfxReady) {
            GameCanvas.playScriptSfx(weapon.sfxName);
        }
    }

    /** The melee strike lands once per attack, on its first tick. */
    public void strikeIfAttacking() {
        if (this.state == 4 && !this.struck && isFrameTick()) {
            this.struck = true;
            Weapon weapon = GameSettings.hero;
            strikeAt(weapon == null ? 10 : weapon.damage, weapon == null ? 1 : weapon.getLevel());
        }
    }

    /** Holds the next weapon the player owns. */
    public void nextWeapon() {
        if (Game.weapons != null && Game.weapons.length > 0) {
            int i = ArrayUtil.indexOf(Game.weapons, GameSettings.hero);
            GameSettings.hero = Game.weapons[(i + 1) % Game.weapons.length];
            GameCanvas.instance.stageScreen.hud.show(GameSettings.hero.getName(), 0);
        }
    }
}
