/*
 * Tests combat on stages set up by the stage test base: knife and gun attacks, spread shots, team
 * filtering, enemy pursuit, traps, breakables, drops and the regular-mode counters. Each case
 * places actors and steps frames while holding the GameCanvas instance's monitor. In the drop case
 * the monitor is released for the wait, so that frames can run elsewhere. Bullets, effects and
 * pickups are found by scanning the scene's actor and effect arrays by class.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Attacks, enemies, traps, breakables, drops and pickups, regular-mode counts. */
public class StageCombatTest extends StageTestBase {
    /**
     * Returns the first element that is an instance of type, or null when the array is null or
     * nothing matches. Null entries never match, since isInstance is false for null.
     */
    static Actor find(Actor[] list, Class type) {
        for (int i = 0; list != null && i < list.length; ++i) {
            if (type.isInstance(list[i])) {
                return list[i];
            }
        }
        return null;
    }

    @Test
    public void okStrikesWithTheKnifeAndFiresTheHeldGun() throws Exception {
        PlayerCharacter p = calmStage(0, 120, 260);
        synchronized (GameCanvas.instance) {
            NpcCharacter z = enemy(150, 260);
            p.setDirection(3);
            // A knife strike at 30 pixels leaves the enemy at 30 hp, and key 35 switches to the
            // pistol, which the HUD names.
            press(8);
            step(2);
            assertEquals(30, z.hp[1]);
            press(35);
            assertEquals("手枪", StageScreen.instance.hud.getMessage());
            z.setPosition(200, 260);
            // Eight steps pass before each shot. One pistol shot uses one of 30 ammo, puts one
            // Bullet in the scene, and takes 15 hp before it is gone within 12 steps.
            step(8);
            press(8);
            assertEquals(29, GameSettings.hero.ammo);
            assertEquals(1, count(Scene.instance.actors, Bullet.class));
            step(12);
            assertEquals(15, z.hp[1]);
            assertEquals(0, count(Scene.instance.actors, Bullet.class));
            // With no ammo, key 8 fires nothing and the HUD shows the no-ammo message.
            GameSettings.hero.ammo = 0;
            step(8);
            press(8);
            assertEquals(0, count(Scene.instance.actors, Bullet.class));
            assertEquals("没有弹药", StageScreen.instance.hud.getMessage());
        }
    }

    @Test
    public void aSpreadGunFiresSevenShotsForOneAmmo() throws Exception {
        PlayerCharacter p = calmStage(0, 60, 100);
        synchronized (GameCanvas.instance) {
            // One shot with this weapon leaves 4 ammo yet spawns 7 bullets, spread 30 pixels from
            // top to bottom.
            GameSettings.hero = new Weapon(3, 1, 5);
            p.setDirection(3);
            press(8);
            assertEquals(4, GameSettings.hero.ammo);
            Actor[] a = Scene.instance.actors;
            assertEquals(7, count(a, Bullet.class));
            int top = 999, bottom = 0;
            for (int i = 0; i < a.length; ++i) {
                if (a[i] instanceof Bullet) {
                    top = Math.min(top, a[i].posY);
                    bottom = Math.max(bottom, a[i].posY);
                }
            }
            assertEquals(30, bottom - top);
        }
    }

    @Test
    public void shotsHitOnlyUnitsOfOtherTeams() throws Exception {
        PlayerCharacter p = calmStage(0, 300, 380);
        synchronized (GameCanvas.instance) {
            NpcCharacter z = enemy(200, 380);
            // The enemy-team effect passes the enemy at 200 and hits the player: the enemy keeps
            // 40 hp while the player drops to 85.
            AttackEffect.spawn(2, 0, BattleCharacter.TEAM_ENEMY, 1, 3, 150, 8, 365, p, p);
            step(25);
            assertEquals(40, z.hp[1]);
            assertEquals(85, p.hp[1]);
            // The player's shot passes the NPC.
            Scene.instance.removeActor(z);
            p.setPosition(100, 130);
            p.setDirection(3);
            GameSettings.hero = new Weapon(2, 1, 5);
            step(20);
            press(8);
            step(15);
            // The bullet still exists 15 steps after firing, so it has hit nothing on its way.
            assertEquals(1, count(Scene.instance.actors, Bullet.class));
        }
    }

    @Test
    public void enemiesWalkRoundBlockedCellsAndHitWithKnockbackAndShake() throws Exception {
        PlayerCharacter p = calmStage(0, 420, 290);
        synchronized (GameCanvas.instance) {
            enemy(420, 160);
            // Steps until the first hit, at most 200, with the enemy starting 130 pixels above.
            // The hit costs 8 hp, sets player state 2 and starts the screen shake.
            for (int i = 0; i < 200 && p.hp[1] == 100; ++i) {
                step(1);
            }
            assertEquals(92, p.hp[1]);
            assertEquals(2, p.state);
            assertTrue(Vibration.nextOffset() != 0);
        }
    }

    @Test
    public void anEnemyAtNoHpDiesLeavesAndItsDropIsPickedUp() throws Exception {
        final PlayerCharacter p = calmStage(0, 120, 260);
        final NpcCharacter z;
        synchronized (GameCanvas.instance) {
            z = enemy(150, 260);
            // With 10 hp the enemy dies from one strike: it is in state 10 at once and gone from
            // findCharacter within 10 more steps.
            z.hp[1] = 10;
            p.setDirection(3);
            press(8);
            step(2);
            assertEquals(10, z.state);
            step(10);
            assertNull(StageScreen.findCharacter(z.id));
        }
        // The drop appears on frames run elsewhere, so the lock is not held while waiting.
        waitFor("drop", new Check() { public boolean ok() { return find(Scene.instance.actors, FloatingReward.class) != null; } });
        int money = Game.money;
        synchronized (GameCanvas.instance) {
            Actor r = find(Scene.instance.actors, FloatingReward.class);
            // Standing 4 pixels below the reward picks it up in one step. The drop is either one
            // of the first listed item or 50 money, and both outcomes are accepted.
            p.setPosition(r.posX, r.posY + 4);
            step(1);
            assertNull(find(Scene.instance.actors, FloatingReward.class));
            String shown = StageScreen.instance.hud.getMessage();
            if (Game.money == money) {
                assertEquals(1, Inventory.count(SoundConfig.itemIds[0]));
                assertEquals("医疗包 +1", shown);
            } else {
                assertEquals(money + 50, Game.money);
                assertEquals("金钱 +50", shown);
            }
        }
    }

    @Test
    public void trapWindsUpMovesAndBlastsItsAreaWhileAMineHitsOnContact() throws Exception {
        PlayerCharacter p = calmStage(0, 300, 255);
        synchronized (GameCanvas.instance) {
            Npc crate = new Npc(310, 262);
            Scene.instance.addActor(crate);
            // The trap is taken from the effects at 300,220. seen starts with bit 0 and gains one
            // bit per sprite action while the trap lasts, up to 60 steps, so 15 means actions 0 to
            // 3 all played.
            EnemyController trap = (EnemyController) find(effects(), EnemyController.class);
            assertEquals(300, trap.posX);
            assertEquals(220, trap.posY);
            int seen = 1;
            for (int i = 0; i < 60 && find(effects(), EnemyController.class) == trap; ++i) {
                step(1);
                seen |= 1 << trap.sprite.getAction();
            }
            assertEquals(15, seen);
            assertNotNull(find(effects(), BattleEffects.class));
            // The blast takes 20 hp and deactivates the crate in its area. The mine at 150,333
            // then takes 15 more, and no trap remains.
            assertEquals(80, p.hp[1]);
            assertFalse(crate.active);
            p.setPosition(150, 333);
            step(2);
            assertEquals(65, p.hp[1]);
            assertNull(find(effects(), EnemyController.class));
        }
    }

    @Test
    public void barricadeAndCrateTakeHitsAndBreak() throws Exception {
        PlayerCharacter p = calmStage(0, 215, 300);
        synchronized (GameCanvas.instance) {
            p.setDirection(3);
            // Three knife strikes, each made while the barricade lock still holds, break it: the
            // lock opens and no HitHandler stays in the scene.
            for (int i = 0; i < 3; ++i) {
                assertTrue(HitHandler.isLocked());
                press(8);
                step(8);
            }
            assertFalse(HitHandler.isLocked());
            assertNull(find(Scene.instance.actors, HitHandler.class));
            p.setPosition(40, 350);
            GameSettings.hero = new Weapon(2, 1, 5);
            Npc crate = (Npc) find(Scene.instance.actors, Npc.class);
            // The first gun shot leaves the crate at 5 hp, and the second breaks and removes it.
            press(8);
            step(10);
            assertEquals(5, crate.hp);
            press(8);
            step(10);
            assertNull(find(Scene.instance.actors, Npc.class));
        }
    }

    @Test
    public void regularModeCountsKillsDamageAndHealing() throws Exception {
        startStage(2);
        PlayerCharacter p = Game.player;
        synchronized (GameCanvas.instance) {
            int total = GameStats.getTotal(), damage = GameStats.damageHp, healed = GameStats.recoverHp;
            NpcCharacter z = null, z2 = null;
            // Keeps the last two NPCs with a positive enemyId. If the last is not id 1 they are
            // swapped, so that z has id 1.
            for (int i = 0; i < Scene.instance.actors.length; ++i) {
                Actor a = Scene.instance.actors[i];
                if (a instanceof NpcCharacter && ((NpcCharacter) a).enemyId > 0) {
                    z2 = z;
                    z = (NpcCharacter) a;
                }
            }
            if (z.enemyId != 1) {
                NpcCharacter t = z;
                z = z2;
                z2 = t;
            }
            z.setPosition(p.posX + 30, p.posY);
            // With 5 hp, z dies from one strike and adds 10 points, the value of id 1.
            z.hp[1] = 5;
            p.setDirection(3);
            press(8);
            step(2);
            assertEquals(total + 10, GameStats.getTotal());
            z2.setPosition(p.posX - 20, p.posY);
            // Placed 20 pixels left of the player, z2 hits within 60 steps, and damageHp grows by
            // exactly the hp lost. One heal then adds 8 to recoverHp.
            for (int i = 0; i < 60 && p.hp[1] == 100; ++i) {
                step(1);
            }
            assertEquals(damage + 100 - p.hp[1], GameStats.damageHp);
            Game.heal(1);
            assertEquals(healed + 8, GameStats.recoverHp);
        }
    }
}
