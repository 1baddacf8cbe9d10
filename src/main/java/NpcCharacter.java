/**
 * A computer-driven BattleCharacter. On the enemy team it finds a way to the player through the
 * level's PathFinder, walks it and attacks; on the NPC team it stands until it joins the party,
 * then follows the player.
 */
public final class NpcCharacter extends StageCharacter {
    public short enemyId;
    private short[] path;
    private int pathIndex;
    private int thinkTimer;
    private int cooldown;
    private boolean following;

    public NpcCharacter(byte team, String animation, int enemyId, int x, int y) {
        super(40);
        this.enemyId = (short) enemyId;
        // Not cached, since each character needs its own animation frame state.
        loadAnimation(team, ImageUtil.loadAnimation(null, animation, AppFlags.cacheAvGroup, false), 2, x, y, 0, 0);
    }

    static void onJoinParty(NpcCharacter npc) {
        npc.following = true;
    }

    static void onLeaveParty(NpcCharacter npc) {
        npc.following = false;
    }

    /** Hits hurt enemies only; an enemy at 0 hp dies, drops a reward and leaves the scene. */
    public void applyHit(int power, int hitX, int hitY, int level, int duration, short[] attackBox) {
        // Characters not on the enemy team, and dying ones in state 10, take no damage.
        if (this.team != TEAM_ENEMY || this.state == 10) {
            return;
        }
        this.hp[1] = (short) (this.hp[1] - power);
        showHit(hitX, hitY, attackBox);
        if (this.hp[1] <= 0) {
            if (Game.isMode(2)) {
                GameStats.recordKill(this.enemyId);
            }
            // nextInt() % 2 is -1, 0 or 1, so each drop comes about half the time.
            short[] drop = GameCanvas.random.nextInt() % 2 == 0 ? new short[] { 1, 50 } : new short[] { 2, SoundConfig.itemIds[0], 1 };
            FloatingReward.spawn(drop, this.posX, this.posY, true);
        }
    }

    /** One frame of the character's own mind, before its update. */
    public void think() {
        if (this.state == 10) {
            // Removal waits for the last frame so the death animation plays out.
            if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                this.active = false;
                Scene.instance.removeActor(this);
            }
            return;
        }
        PlayerCharacter player = Game.player;
        if (this.following) {
            int dx = player.posX - this.posX, dy = player.posY - this.posY;
            // A follower stands still within 30 pixels across and 6 down. Otherwise it steps
            // moveStep across and 1 pixel vertically.
            if (Math.abs(dx) > 30 || Math.abs(dy) > 6) {
                moveBy(this, dx > 30 ? this.moveStep : dx < -30 ? -this.moveStep : 0, dy > 0 ? 1 : dy < 0 ? -1 : 0, false);
            }
            return;
        }
        // An enemy does nothing once the player is down or while not in an active state.
        if (this.team != TEAM_ENEMY || player.hp[1] <= 0 || !isActiveState()) {
            return;
        }
        // The cooldown also runs while walking, so an attack can follow soon after reaching the
        // player.
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        int dx = player.posX - this.posX, dy = player.posY - this.posY;
        // Within 24 across and 10 down, it faces the player and attacks every 40 frames. Between
        // attacks, state 1 drops back to state 0.
        if (Math.abs(dx) <= 24 && Math.abs(dy) <= 10) {
            this.direction = (byte) (dx < 0 ? 2 : 3);
            if (this.cooldown == 0) {
                startAttack();
                this.cooldown = 40;
            } else if (this.state == 1) {
                setState((byte) 0);
            }
            return;
        }
        // The way is found again every 20 frames to follow a moving player. A null path retries on
        // every frame.
        if (--this.thinkTimer <= 0 || this.path == null) {
            this.thinkTimer = 20;
            this.path = GameCanvas.instance.stageScreen.stage.map.findPath(this.posX, this.posY, player.posX, player.posY);
            this.pathIndex = 0;
        }
        // With no way, or the end reached, it stands until the next search.
        if (this.path == null || this.pathIndex >= this.path.length) {
            return;
        }
        // A cell is reached within half a cell, as the body is wider than a cell and slides round
        // corners; the longer way is walked first.
        int tx = this.path[this.pathIndex] - this.posX, ty = this.path[this.pathIndex + 1] - this.posY;
        if (Math.abs(tx) <= Scene.unitSize / 2 && Math.abs(ty) <= Scene.unitSize / 2) {
            this.pathIndex += 2;
        } else if (Math.abs(tx) > Math.abs(ty)) {
            moveToDir((byte) (tx < 0 ? 2 : 3));
        } else {
            moveToDir((byte) (ty < 0 ? 1 : 0));
        }
    }

    /** The enemy's strike lands once per attack, on its first tick. */
    public void strikeIfAttacking() {
        strikeOnce(8, 1);
    }
}
