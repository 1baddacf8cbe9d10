/*
 * Covers the level side of a stage: animation loading and caching, drawing layers and debug boxes,
 * the loading bar, placement rules by flag and stage, walking and collision, the party NPC and
 * touch input. The placement boxes of the sign and the rocks are kept as constants and tested with
 * collidesWithSprite. Movement cases place and step the player directly under the canvas lock.
 * Input cases go through held keys, counted frames and pointer events on the GameCanvas instance.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The level and its drawing rules, walking, the party and touch input. */
public class StageLevelTest extends StageTestBase {
    // Placement boxes of the shipped level: the sign (hidden until flag 1), the rocks of stage 1 and 2.
    static final short[] SIGN = { 212, 244, 16, 6 }, ROCK1 = { 110, 290, 20, 10 }, ROCK2 = { 410, 320, 20, 10 };

    /**
     * Places the player, then makes steps single moves in direction dir under the canvas lock. A
     * count of 0 or less only places it.
     */
    static void walk(PlayerCharacter p, int x, int y, int dir, int steps) {
        synchronized (GameCanvas.instance) {
            p.setPosition(x, y);
            while (steps-- > 0) {
                p.moveToDir((byte) dir);
            }
        }
    }

    @Test
    public void animationsPlayAndTheCacheEmpties() throws Exception {
        boot();
        // The loader returns the cached animation for the same path until clearCache runs, after
        // which it builds a new one.
        AnimationLoader a = ImageUtil.loadAnimation(null, "/role/player.av", 1, true);
        assertSame(a, ImageUtil.loadAnimation(null, "/role/player.av", 1, true));
        ImageUtil.clearCache();
        assertNotSame(a, ImageUtil.loadAnimation(null, "/role/player.av", 1, true));
        a.setAction(19);
        a.setPosition(100, 50);
        // getBoxFor returns the box moved to the position, 108,22 from 100,50, while getBounds
        // stays relative to the origin at -8,-32.
        assertArrayEquals(new short[] { 108, 22, 20, 24 }, a.getBoxFor(19, 0, 3));
        assertArrayEquals(new short[] { -8, -32, 16, 32 }, a.getBounds());
        // Three plain advances end on frame 2, and advance(true) returns to frame 0.
        a.advance(false);
        a.advance(false);
        a.advance(false);
        assertEquals(2, a.getFrame());
        a.advance(true);
        assertEquals(0, a.getFrame());
    }

    @Test
    public void storyStageDrawsGlassMirrorSeeThroughRoofAndHitBoxes() throws Exception {
        PlayerCharacter p = calmStage(0, 240, 100);
        synchronized (GameCanvas.instance) {
            // Character id 1 is the player.
            assertSame(p, StageScreen.findCharacter((short) 1));
            assertNotNull(StageScreen.findCharacter(StageScreen.instance.npc.id));
            // Just below the glass floor (back layer at 240,90) the player shows again, mirrored.
            AppFlags.useGlassMirror = false;
            step(1);
            // Without the mirror the pixel keeps 0x80C0E0; with it, something else is drawn there.
            assertEquals(0x80C0E0, pixel(88, 55));
            AppFlags.useGlassMirror = true;
            step(1);
            assertTrue(pixel(88, 55) != 0x80C0E0);
            // Under the roof (front layer at 240,230) the player shows through it.
            p.setPosition(240, 235);
            step(1);
            // Beside the player the roof colour remains, while the pixel at the player is neither
            // 0x8B4513 nor 0x3060E0.
            assertEquals(0x8B4513, pixel(60, 90));
            int through = pixel(88, 90);
            assertTrue(through != 0x8B4513 && through != 0x3060E0);
            // Debug is on for one frame only, and the hit boxes drawn in it put yellow at 80,78.
            AppFlags.debug = true;
            step(1);
            AppFlags.debug = false;
            assertEquals(0xFFFF00, pixel(80, 78));
        }
    }

    @Test
    public void anEnabledLoadingBarKeepsWhatItsListenerPaints() throws Exception {
        boot();
        Image shot = Image.createImage(GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        LoadingBar bar = new LoadingBar(new LoadingListener() {
            public void onPaint(Graphics g) {
                g.setColor(0x3060E0);
                g.fillRect(0, 0, 500, 500);
            }

            public void onLoaded() {
            }

            public void onFinished() {
            }
        }, (byte) 0);
        // Once drawing is enabled, paint must leave the listener's fill in place, so pixel 1,1
        // still reads 0x3060E0.
        bar.enableDrawing();
        bar.paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        assertEquals(0x3060E0, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void levelRulesShowPlacementsByFlagAndStage() throws Exception {
        startStage(0);
        Scene s = Scene.instance;
        synchronized (GameCanvas.instance) {
            // As started, the sign does not block, rock 1 does and rock 2 does not; stage 2 with
            // flag 1 reverses all three.
            assertFalse(s.collidesWithSprite(SIGN, 1));
            assertTrue(s.collidesWithSprite(ROCK1, 1));
            assertFalse(s.collidesWithSprite(ROCK2, 1));
            s.setStage(2);
            s.setFlags(new int[] { 1 });
            assertTrue(s.collidesWithSprite(SIGN, 1));
            assertFalse(s.collidesWithSprite(ROCK1, 1));
            assertTrue(s.collidesWithSprite(ROCK2, 1));
            // Stage 1 and Game.flags are put back for the running scene.
            s.setStage(1);
            s.setFlags(Game.flags);
            // A level with only empty rules keeps none of the last one's; a placement of an empty image slot blocks nothing.
            Scene other = new Scene();
            other.load("/map/level1.map", "/map/", null);
            other.load("/level2.map", "/map/", null);
            // Scene.instance is reassigned to s so that the running stage keeps its own scene
            // after the second one loads.
            Scene.instance = s;
            assertTrue(other.collidesWithSprite(new short[] { 195, 195, 2, 2 }, 1));
        }
    }

    @Test
    public void playerWalksWithArrowsAndDigits() throws Exception {
        PlayerCharacter p = calmStage(0, 60, 200);
        // Holding key 5 for 8 frames moves the player right by more than 10 pixels, and key 56
        // moves it down. Two idle frames then return it to state 0.
        hold(5);
        frames(8);
        release(5);
        assertTrue(p.posX > 70);
        int y = p.posY;
        hold(56);
        frames(8);
        release(56);
        assertTrue(p.posY > y + 10);
        frames(2);
        assertEquals(0, p.state);
    }

    @Test
    public void walkingStopsAtMapCellsPlacementsActorsAndEdges() throws Exception {
        PlayerCharacter p = calmStage(0, 0, 0);
        // Each walk starts beside an obstacle and checks where it stopped: a map cell at x 392,
        // placements at y 146 and 346, the left edge at x 8, and the corner at 472,400.
        walk(p, 385, 225, 3, 10);
        assertEquals(392, p.posX);
        walk(p, 150, 160, 1, 10);
        assertEquals(146, p.posY);
        walk(p, 100, 365, 1, 10);
        assertEquals(346, p.posY);
        walk(p, 12, 100, 2, 10);
        assertEquals(8, p.posX);
        walk(p, 468, 396, 0, 5);
        walk(p, p.posX, p.posY, 3, 5);
        assertEquals(400, p.posY);
        assertEquals(472, p.posX);
        // A blocked diagonal move, 2 pixels short of the rock's corner, slides along each axis once.
        synchronized (GameCanvas.instance) {
            p.setPosition(100, 100);
            short[] body = p.getBoxByType(1);
            // Body offsets are read at 100,100 so that the start puts the box's right and bottom
            // edges 2 pixels short of the rock; tryMove by 3,3 then gives +2 on x and +3 on y.
            int x = ROCK1[0] - 2 - (body[0] + body[2] - 100), y = ROCK1[1] - 2 - (body[1] + body[3] - 100);
            p.setPosition(x, y);
            BattleCharacter.tryMove(p, 3, 3);
            assertEquals(x + 2, p.posX);
            assertEquals(y + 3, p.posY);
        }
    }

    @Test
    public void playerSlidesRoundCornersOnlyOnceNoBarricadeStands() throws Exception {
        PlayerCharacter p = calmStage(0, 0, 0);
        // The first walk stops at y 146 without sliding. checkHit is then called on each active
        // HitHandler until it goes inactive, which opens the lock.
        walk(p, 163, 160, 1, 10);
        assertEquals(163, p.posX);
        assertEquals(146, p.posY);
        Actor[] a = Scene.instance.actors;
        for (int i = 0; i < a.length; ++i) {
            while (a[i] instanceof HitHandler && a[i].active) {
                HitHandler.checkHit((HitHandler) a[i], a[i].getBoxByType(2));
            }
        }
        assertFalse(HitHandler.isLocked());
        walk(p, 163, 160, 1, 10);
        // With no barricade the same walk slides right to 166 and gets above y 132.
        assertEquals(166, p.posX);
        assertTrue(p.posY < 132);
    }

    @Test
    public void okBesideTheNpcJoinsThenLeavesTheParty() throws Exception {
        final PlayerCharacter p = calmStage(0, 230, 135);
        final StageScreen st = StageScreen.instance;
        // Key 8 beside the NPC opens HUD mode 1, and key 2 held meanwhile does not move the
        // player. Once the mode reaches 2, the NPC is party member 0, flag 1 is set and the sign
        // blocks.
        press(8);
        assertEquals(1, st.hud.getMode());
        hold(2);
        frames(3);
        release(2);
        assertEquals(230, p.posX);
        waitFor("join", new Check() { public boolean ok() { return st.hud.getMode() == 2; } });
        assertSame(st.npc, GameSettings.party[0]);
        assertEquals("队伍:1", st.hud.getPartyText());
        assertTrue(Game.hasFlag(1));
        assertTrue(Scene.instance.collidesWithSprite(SIGN, 1));
        // A second key 8 empties the party at once; after mode 2 returns, the NPC stands at x 166.
        press(8);
        assertNull(GameSettings.party);
        assertEquals("", st.hud.getPartyText());
        waitFor("leave", new Check() { public boolean ok() { return st.hud.getMode() == 2; } });
        assertEquals(166, st.npc.posX);
    }

    @Test
    public void tapsGoToSoftKeysHudPadAndMenu() throws Exception {
        PlayerCharacter p = calmStage(0, 60, 200);
        GameCanvas c = GameCanvas.instance;
        StageScreen st = StageScreen.instance;
        // Each tap is routed by where it lands. 88,100 sets sub-state 3, the down pad moves the
        // player only while pressed, pad button 4 sets player state 4, and 100,60 returns to
        // sub-state 0. The bottom corners turn interaction off and on.
        c.pointerPressed(88, 100);
        assertEquals(3, st.subState);
        int[][] b = ButtonController.layout();
        // The down button's lower left corner, next to the left soft-key corner.
        c.pointerPressed(b[1][0] + 1, b[1][1] + ButtonController.SIZE - 3);
        frames(5);
        c.pointerReleased(0, 0);
        assertTrue(p.posY > 205);
        int y = p.posY;
        frames(3);
        assertEquals(y, p.posY);
        c.pointerPressed(b[4][0] + 5, b[4][1] + 5);
        assertEquals(4, p.state);
        c.pointerPressed(100, 60);
        assertEquals(0, st.subState);
        c.pointerPressed(5, c.screenHeight - 5);
        assertFalse(StageScreen.isInteractive());
        c.pointerPressed(c.screenWidth - 5, c.screenHeight - 5);
        assertTrue(StageScreen.isInteractive());
        c.pointerPressed(c.screenWidth - 5, 5);
        // A tap at the top right, four near the bottom and one at mid-screen lead to screen state
        // 4.
        for (int i = 0; i < 4; ++i) {
            c.pointerPressed(88, c.screenHeight - 60);
        }
        c.pointerPressed(88, c.screenHeight / 2);
        assertEquals(4, GameCanvas.screenState);
    }

    @Test
    public void aTapConfirmsTheResultPrompt() throws Exception {
        PlayerCharacter p = calmStage(2, 60, 200);
        GameCanvas c = GameCanvas.instance;
        // A 1000-point hit ends the stage. While the offer runs, the bottom-right tap gives
        // sub-state 2, and once the notice closes a tap leaves with screen state 4.
        p.applyHit(1000, 0, 0, 1, 0, null);
        waitFor("revive offer", new Check() { public boolean ok() { return StageScreen.isRunning(); } });
        c.pointerPressed(c.screenWidth - 5, c.screenHeight - 5);
        assertEquals(2, StageScreen.instance.subState);
        waitFor("notice to close", new Check() { public boolean ok() { return !DialogManager.isShowing(); } });
        c.pointerPressed(88, 100);
        assertEquals(4, GameCanvas.screenState);
    }
}
