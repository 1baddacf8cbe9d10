/**
 * What the player and the computer-driven characters share: hp {max, current}, actions laid out
 * state * 4 + direction (0 down, 1 up, 2 left, 3 right), plain body-box collisions, the hit shown
 * on a character and a strike that lands once per attack.
 */
public abstract class StageCharacter extends BattleCharacter {
    public short[] hp;
    protected boolean struck;

    protected StageCharacter(int maxHp) {
        // Index 0 holds the max and index 1 the current hp. Both start at maxHp.
        this.hp = new short[] { (short) maxHp, (short) maxHp };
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
        // State 4 facing right (3) gives action 19. A file with only 8 actions falls back to
        // action 3.
        return action < sprite.getActionCount() ? action : direction;
    }

    public byte getActionDirection(int action) {
        // Inverse of actionFor: action 19 gives direction 3 and state 4.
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

    /** After hp is taken: the hit effect and a shake, then death at 0 hp or a knockback. */
    protected final void showHit(int hitX, int hitY, short[] attackBox) {
        startEffect(SoundConfig.ids[0], getBackAngle(hitX, hitY), attackBox);
        Vibration.vibrate((byte) 4, new byte[] { 2, -2 });
        if (this.hp[1] <= 0) {
            setState((byte) 10);
        } else {
            // The knockback uses the state 2 row: facing left (2) gives action 10.
            setAttackState(2 * 4 + this.direction, 1, this.direction, false);
        }
    }

    /** Starts an attack whose strike has not landed yet. */
    protected final void startAttack() {
        setState((byte) 4);
        this.struck = false;
    }

    /** The strike lands once per attack, on its first tick. */
    protected final void strikeOnce(int power, int level) {
        // struck is set before the strike, so it lands at most once until startAttack clears it.
        if (this.state == 4 && !this.struck && isFrameTick()) {
            this.struck = true;
            strikeAt(power, level);
        }
    }
}
