/*
 * Runs one stage from loading to the end of the run. draw drives everything: while loadStep is 0
 * it starts a LoadingBar. The bar's thread calls onLoaded to build the Level and Scene, or a
 * DriveTable in mode 1. onFinished then switches to state 3, resets the stats and starts the
 * music. After that, each draw first calls update and then paints the world (shifted by the
 * shake), the Hud, and any open menu, page or result prompt. keyPressed sends a key to the page
 * first, then the menu, then the prompt, then play. The static reviving flag links a fall, the
 * revive page and resetState.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The stage (GameCanvas state 5): loads the level behind a LoadingBar, then runs the Scene with
 * the player, the level's characters and the Hud. The left soft key opens the stage menu; pages
 * (save, load, shop, the revive offer) are BaseScreens that hand back through resetState.
 */
public final class StageScreen implements LoadingListener, ScreenOwner {
    /**
     * Set by init and cleared by releaseAll; the static queries below give false or null while it
     * is null.
     */
    public static StageScreen instance;
    /**
     * Set by onPlayerFell when the revive page opens; cleared by resume, endRun and reset.
     */
    private static boolean reviving;

    // 1 loading, 3 playing
    public byte state;
    // 0 keys, 2 the result prompt, 3 the touch pad
    public byte subState;
    // 0 asks for the level to be loaded (again)
    public byte loadStep;
    public Hud hud;
    public Level stage;
    public Scene scene;
    public NpcCharacter npc;
    public DriveTable race;
    /**
     * Not null only while loading; onFinished drops it.
     */
    private LoadingBar bar;
    /**
     * While set, update stops and every key goes to this page.
     */
    private BaseScreen page;
    private MenuItem[] menuItems;
    private byte menuIndex;
    private boolean menuOpen;
    /**
     * Top-left corner of the visible area, clamped in update; draw uses it to place hit boxes and
     * rewards.
     */
    private short viewX;
    private short viewY;

    public final void init() {
        instance = this;
        this.hud = new Hud();
        this.loadStep = 0;
        this.state = 1;
    }

    /**
     * Clears effects, rewards, the party and the revive flag but keeps the image cache; releaseAll
     * clears both.
     */
    public static void reset() {
        FloatingReward.reset();
        AttackEffect.clearActive();
        BattleEffects.reset();
        HitHandler.reset();
        GameSettings.party = null;
        reviving = false;
    }

    public static void releaseAll() {
        reset();
        ImageUtil.clearCache();
        instance = null;
    }

    // ========= 载入 ==========
    private void startLoading() {
        // loadStep 1 keeps draw from starting a second load while this one runs.
        this.loadStep = 1;
        this.state = 1;
        this.subState = 0;
        this.bar = new LoadingBar(this, (byte) 1);
        this.bar.start();
    }

    public final void onPaint(Graphics g) {
    }

    /** Runs on the bar's thread: reads the level and places everything in a new Scene. */
    public final void onLoaded() {
        // Mode 1 builds only the drive table, so stage and scene stay null, and update and draw
        // take the race branch.
        if (Game.isMode(1)) {
            this.race = new DriveTable("/data/drive.txt");
        } else {
            loadLevel();
        }
        // A loaded slot gives back its hp.
        if (Game.savedHp > 0) {
            Game.player.hp[1] = Game.savedHp;
            Game.savedHp = 0;
        }
        this.bar.setProgress(100);
    }

    private void loadLevel() {
        this.stage = new Level("/data/level1.txt");
        this.bar.setProgress(30);
        this.scene = new Scene();
        this.scene.load(this.stage.scenePath, this.stage.picsPath, null);
        this.scene.setFlags(Game.flags);
        this.scene.setStage(this.stage.stageNumber);
        this.bar.setProgress(60);
        PlayerCharacter player = new PlayerCharacter();
        int px = this.stage.playerStart[0], py = this.stage.playerStart[1];
        // A loaded slot puts the player at its saved spot. savedHp is still above 0 here because
        // onLoaded clears it only after loadLevel returns.
        if (Game.savedHp > 0) {
            px = Game.savedX;
            py = Game.savedY;
        }
        player.loadAnimation(BattleCharacter.TEAM_PLAYER, ImageUtil.loadAnimation(null, "/role/player.av", AppFlags.cacheAvGroup, false), 3, px, py, 0, 0);
        Game.player = player;
        this.scene.addActor(player);
        if (this.stage.npc != null) {
            this.npc = new NpcCharacter(BattleCharacter.TEAM_NPC, "/role/npc.av", 0, this.stage.npc[0], this.stage.npc[1]);
            this.scene.addActor(this.npc);
        }
        // The glass floor draws these again mirrored (SpriteFrame, story mode).
        this.scene.setPendingActors(this.npc == null ? new Actor[] { player } : new Actor[] { player, this.npc });
        spawnEnemies();
        // Traps are triples (id, x, y), and the bound drops an incomplete last triple: 7 values
        // give the traps at 0 and 3.
        for (int i = 0; this.stage.traps != null && i < this.stage.traps.length - 2; i += 3) {
            // EnemyController takes its y from the speed slot.
            AttackEffect.spawn(this.stage.traps[i], 0, BattleCharacter.TEAM_ENEMY, 1, 0, this.stage.traps[i + 1], this.stage.traps[i + 2], 0, player, player);
        }
        // Barricades and crates are (x, y) pairs; a trailing odd value is skipped.
        for (int i = 0; this.stage.barricades != null && i < this.stage.barricades.length - 1; i += 2) {
            this.scene.addActor(new HitHandler(this.stage.barricades[i], this.stage.barricades[i + 1]));
        }
        for (int i = 0; this.stage.crates != null && i < this.stage.crates.length - 1; i += 2) {
            this.scene.addActor(new Npc(this.stage.crates[i], this.stage.crates[i + 1]));
        }
    }

    private void spawnEnemies() {
        // Each triple goes in order to NpcCharacter after the team and path. update calls this
        // again for every new wave in mode 2.
        for (int i = 0; this.stage.enemies != null && i < this.stage.enemies.length - 2; i += 3) {
            this.scene.addActor(new NpcCharacter(BattleCharacter.TEAM_ENEMY, "/role/zombie.av", this.stage.enemies[i], this.stage.enemies[i + 1], this.stage.enemies[i + 2]));
        }
    }

    public final void onFinished() {
        // Guard: a second call leaves a running stage as it is.
        if (this.state != 3) {
            this.state = 3;
            this.loadStep = 2;
            this.bar = null;
            this.hud.setMode(2);
            refreshParty();
            // A run starts its report afresh, also after a slot is loaded from the stage menu.
            GameStats.clear();
            GameStats.start();
            // The music is the audio row with id 2; if no row has that id, nothing plays.
            short music = SoundConfig.indexOf(SoundConfig.audioIds, 2);
            if (music >= 0) {
                GameCanvas.playMusic(SoundConfig.audioFiles[music]);
            }
        }
    }

    // ========= 状态 ==========
    public static boolean isReady() {
        // Ready means playing, with no page, menu or result prompt open.
        return instance != null && instance.state == 3 && instance.page == null && !instance.menuOpen && instance.subState != 2;
    }

    public static boolean isInputOpen() {
        // True while the Hud is in mode 2, which onFinished sets; talkToNpc switches it to 1.
        return instance != null && instance.hud.getMode() == 2;
    }

    public static boolean isInteractive() {
        return instance != null && instance.page == null && !instance.menuOpen;
    }

    /** True while the revive offer waits after the player fell. */
    public static boolean isRunning() {
        return reviving;
    }

    /** Revives the player where it fell and goes on. */
    public static void resume() {
        reviving = false;
        if (Game.player != null) {
            // resetStats copies max hp into current hp, so the player returns at full health;
            // state 0 leaves the death state 10.
            Game.player.resetStats();
            Game.player.setState((byte) 0);
        }
    }

    public static BattleCharacter findCharacter(short id) {
        // Returns the first actor of the live Scene with actorType 1 and this id, or null if there
        // is no scene or no match.
        Actor[] actors = Scene.instance == null ? null : Scene.instance.actors;
        for (int i = 0; actors != null && i < actors.length; ++i) {
            if (actors[i] != null && actors[i].actorType == 1 && actors[i].id == id) {
                return (BattleCharacter) actors[i];
            }
        }
        return null;
    }

    public static void refreshParty() {
        if (instance != null) {
            instance.hud.setParty(GameSettings.party);
        }
    }

    // ========= 更新 ==========
    private void update() {
        // A page, the menu or the result prompt freezes everything here, including enemies and
        // buff timers.
        if (this.page != null || this.menuOpen || this.subState == 2) {
            return;
        }
        // Racing only updates the drive table, and a fall is acted on at once, with no death
        // animation to wait for.
        if (this.race != null) {
            this.race.update();
            if (Game.player.hp[1] <= 0 && !reviving) {
                onPlayerFell();
            }
            return;
        }
        // Rewards built on worker threads by SpawnTask join the stage here, on the drawing thread.
        FloatingReward.flushPending();
        PlayerCharacter player = Game.player;
        if (player.canAct()) {
            // Keys are checked in the order 1, 6, 2, 5, giving directions 1 up, 0 down, 2 left, 3
            // right; with several keys held, the first in that order wins.
            int dir = GameCanvas.isKeyDown(1) ? 1 : GameCanvas.isKeyDown(6) ? 0 : GameCanvas.isKeyDown(2) ? 2 : GameCanvas.isKeyDown(5) ? 3 : -1;
            if (dir >= 0) {
                player.moveToDir((byte) dir);
            } else if (player.state == 1) {
                player.setState((byte) 0);
            }
        }
        Actor[] actors = this.scene.actors;
        // Any enemy-team character seen in this pass blocks the next wave.
        boolean enemiesLeft = false;
        for (int i = 0; actors != null && i < actors.length; ++i) {
            if (actors[i] instanceof NpcCharacter) {
                NpcCharacter c = (NpcCharacter) actors[i];
                c.think();
                c.strikeIfAttacking();
                enemiesLeft |= c.team == BattleCharacter.TEAM_ENEMY;
            }
            if (actors[i] instanceof BattleCharacter) {
                ((BattleCharacter) actors[i]).update();
            }
        }
        // The player's strike is tried after every actor has updated in this tick.
        player.strikeIfAttacking();
        AttackEffect.updateAll();
        BattleEffects.updateAll();
        FloatingReward.updateAll();
        this.scene.tickAnimations();
        // Index 0 is skipped; every other running buff loses one frame per update and stops at 0.
        for (int i = 1; i < Game.buffFrames.length; ++i) {
            if (Game.buffFrames[i] > 0) {
                --Game.buffFrames[i];
            }
        }
        // Regular mode sends a new wave once every enemy is down.
        if (Game.isMode(2) && !enemiesLeft) {
            spawnEnemies();
        }
        // The fall waits until the death animation (state 10) shows its last frame; reviving stops
        // it from firing again while the offer is open.
        if (player.hp[1] <= 0 && !reviving && player.state == 10 && player.sprite.getFrame() >= player.sprite.getFrameCount() - 1) {
            onPlayerFell();
        }
        int w = GameCanvas.instance.screenWidth, h = GameCanvas.instance.screenHeight;
        // Centres the view on the player within the stage: screen width 240 and stage width 600
        // give posX 100 → max(0, min(360, -20)) = 0, and posX 550 → min(360, 430) = 360.
        this.viewX = (short) Math.max(0, Math.min(this.stage.width - w, player.posX - w / 2));
        this.viewY = (short) Math.max(0, Math.min(this.stage.height - h, player.posY - h / 2));
        this.scene.setClip(this.viewX, this.viewY, w, h);
    }

    /** Regular and racing modes offer a revive; story mode starts the level again. */
    private void onPlayerFell() {
        // Mode 1 opens the boost page and mode 2 the ammo page; reviving stays set until that page
        // closes.
        if (Game.isMode(1) || Game.isMode(2)) {
            reviving = true;
            openPage(new ShopScreen(Game.isMode(1) ? ShopScreen.TYPE_BOOST : ShopScreen.TYPE_AMMO));
        } else {
            // loadStep 0 makes the next draw load the level from scratch.
            Level.restart();
            this.loadStep = 0;
        }
    }

    /** The run is over: the report is written and shown, then OK returns to the title. */
    private void endRun() {
        reviving = false;
        String report = GameStats.buildReport();
        BattleHelper.showResult("游戏结束 总分:" + GameStats.getTotal() + "\n" + report);
        // subState 2 freezes update and sends keys to BattleHelper.
        this.subState = 2;
    }

    public static void backToTitle() {
        // Clears the stats, effects, image cache and instance, then unhooks this screen from the
        // canvas before it moves to its loading screen.
        GameStats.clear();
        releaseAll();
        GameCanvas.instance.stageScreen = null;
        GameCanvas.instance.enterLoadingScreen();
    }

    // ========= 绘制 ==========
    public final void draw(Graphics g) {
        // Loading starts from draw, so the first frame after init or a story restart begins it.
        if (this.loadStep == 0) {
            startLoading();
        }
        // While loading, only the bar is drawn and update does not run.
        if (this.state == 1) {
            if (this.bar != null) {
                this.bar.paint(g);
            }
            return;
        }
        update();
        // The shake moves only the world; it is undone before the Hud, so the Hud stays still.
        int shake = Vibration.nextOffset();
        g.translate(shake, 0);
        if (this.race != null) {
            this.race.paint(g);
        } else {
            this.scene.paint(g, 0, 0);
            this.scene.paintForeground(g, 0, 0);
            this.scene.paintCovered(g);
            // Hit boxes are in stage coordinates, so the view offset is applied only around them
            // and undone right after.
            g.translate(-this.viewX, -this.viewY);
            if (AppFlags.debug) {
                this.scene.paintHitBoxes(g);
            }
            g.translate(this.viewX, this.viewY);
            // Rewards take the view offset as arguments instead of a translate.
            FloatingReward.drawAll(g, this.viewX, this.viewY);
        }
        g.translate(-shake, 0);
        this.hud.paint(g);
        // The touch pad is drawn only in subState 3.
        if (this.subState == 3) {
            ButtonController.paint(g);
        }
        if (this.menuOpen) {
            for (int i = 0; i < this.menuItems.length; ++i) {
                this.menuItems[i].paint(g, i == this.menuIndex);
            }
            // The menu's soft keys cover the Hud's.
            g.setColor(0x000000);
            g.fillRect(0, GameCanvas.instance.screenHeight - ArrayUtil.lineHeight - 4, GameCanvas.instance.screenWidth, ArrayUtil.lineHeight + 4);
            ImageUtil.drawSoftKeys(g, "确定", "返回");
        }
        // Drawing order sets the layers: the page goes over the menu, and the result prompt is
        // drawn on top of everything.
        if (this.page != null) {
            this.page.paint(g);
        }
        if (this.subState == 2) {
            BattleHelper.paint(g);
        }
    }

    // ========= 按键 ==========
    public final void keyPressed(int keyCode) {
        // Each branch returns, so a key is used by only the first layer open: page, menu, result
        // prompt, then play.
        if (this.page != null) {
            this.page.handleKey(keyCode);
            return;
        }
        if (this.menuOpen) {
            // 1 and 6 move the selection; 8 or the left soft key chooses, and the right soft key
            // closes the menu.
            if (keyCode == 1 || keyCode == 6) {
                this.menuIndex = (byte) ImageUtil.moveSelection(this.menuIndex, 0, this.menuItems.length - 1, keyCode, true);
            } else if (keyCode == 8 || keyCode == KeyMapper.softLeftAction) {
                chooseMenu(this.menuIndex);
            } else if (keyCode == KeyMapper.softRightAction) {
                this.menuOpen = false;
            }
            return;
        }
        if (this.subState == 2) {
            if (keyCode == 8 || keyCode == KeyMapper.softLeftAction) {
                BattleHelper.confirm();
            } else if (keyCode == 1 || keyCode == 6) {
                BattleHelper.scroll(keyCode);
            }
            return;
        }
        // Keys do nothing until loading has finished.
        if (this.state != 3) {
            return;
        }
        if (keyCode == KeyMapper.softLeftAction) {
            openMenu();
        } else if (this.race == null && keyCode == 8 && Game.player.canAct()) {
            if (!talkToNpc()) {
                Game.player.attack();
            }
        } else if (this.race == null && keyCode == 35) {
            Game.player.nextWeapon();
        }
    }

    /** OK beside the NPC: it walks up and joins the party, or, in the party, walks off and leaves. */
    private boolean talkToNpc() {
        PlayerCharacter p = Game.player;
        // In reach means no more than 40 apart across and 30 apart up or down.
        if (this.npc == null || Math.abs(this.npc.posX - p.posX) > 40 || Math.abs(this.npc.posY - p.posY) > 30) {
            return false;
        }
        this.hud.setMode(1);
        if (ArrayUtil.indexOf(GameSettings.party, this.npc) < 0) {
            // Joining: the NPC walks to 24 from the player on its own side and faces the player's
            // way; flag 1 is set and passed to the scene.
            this.npc.setMoveTarget(4, p.posX + (this.npc.posX < p.posX ? -24 : 24), p.posY, p.direction, (byte) 1, 1);
            Game.setFlag(1);
            this.scene.setFlags(Game.flags);
        } else {
            // Leaving: the NPC walks 40 further away from the player, on the side where it stands.
            this.npc.setMoveTarget(4, this.npc.posX + (this.npc.posX < p.posX ? -40 : 40), this.npc.posY, -1, (byte) 2, 1);
        }
        return true;
    }

    public final void openMenu() {
        // The items are built once and reused. Each is 12 taller than a line, with a 4 gap, and
        // the block is centred: screen height 320 and line height 16 give h 28 and top (320 - 5 *
        // 32) / 2 = 80.
        if (this.menuItems == null) {
            String[] labels = { "继续游戏", "存储记录", "读取记录", "商店", "返回标题" };
            int h = ArrayUtil.lineHeight + 12;
            int top = (GameCanvas.instance.screenHeight - labels.length * (h + 4)) / 2;
            this.menuItems = new MenuItem[labels.length];
            for (int i = 0; i < labels.length; ++i) {
                this.menuItems[i] = new MenuItem(labels[i], 30, top + i * (h + 4), GameCanvas.instance.screenWidth - 60, h);
            }
        }
        // Every opening starts on the first item.
        this.menuIndex = 0;
        this.menuOpen = true;
    }

    private void chooseMenu(int index) {
        switch (index) {
            case 0:
                this.menuOpen = false;
                break;
            case 1:
            case 2:
                Game.loadSlotInfo();
                // index - 1 gives 0 for the save item and 1 for the load item, as the labels read;
                // the slot info is loaded before the page is built.
                openPage(new SaveLoadPage((byte) (index - 1)));
                break;
            case 3:
                openPage(new ShopScreen());
                break;
            default:
                // Any other index, which is the last item, returns to the title.
                backToTitle();
        }
    }

    private void openPage(BaseScreen screen) {
        this.page = screen;
        // setOwner lets the page call resetState here when it closes.
        screen.setOwner(this);
    }

    /** A page closed: back to the stage; an unpaid revive ends the run. */
    public final void resetState() {
        this.page = null;
        this.menuOpen = false;
        // If the page closes with reviving still set and hp still at 0, the revive was not taken
        // and the run ends; if resume ran, reviving is already false and play goes on.
        if (reviving && Game.player != null && Game.player.hp[1] <= 0) {
            endRun();
        }
    }
}
