import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * Stage helpers: a stage without its enemies, and frames played on the test's thread while it
 * holds the canvas lock, so the game's own loop waits and every frame is counted.
 */
public abstract class StageTestBase extends GameTestBase {
    private static Image screen;

    /** A new game of the mode with the level's enemies taken off and the player at (x, y). */
    static PlayerCharacter calmStage(int mode, int x, int y) throws Exception {
        startStage(mode);
        // Holding the canvas lock keeps the game's loop from running a frame while enemies are
        // taken off and the player is moved.
        synchronized (GameCanvas.instance) {
            Actor[] a = Scene.instance.actors;
            // Counts down, so a removal that shifts later entries down cannot make the loop skip
            // one.
            for (int i = a.length - 1; i >= 0; --i) {
                if (a[i] instanceof NpcCharacter && ((NpcCharacter) a[i]).team == BattleCharacter.TEAM_ENEMY) {
                    Scene.instance.removeActor(a[i]);
                }
            }
            Game.player.setPosition(x, y);
            return Game.player;
        }
    }

    static NpcCharacter enemy(int x, int y) {
        NpcCharacter z = new NpcCharacter(BattleCharacter.TEAM_ENEMY, "/role/zombie.av", 1, x, y);
        Scene.instance.addActor(z);
        return z;
    }

    /** Plays n frames through GameCanvas.paint. */
    static void step(int n) {
        GameCanvas c = GameCanvas.instance;
        // Made once at screen size and reused, so pixel reads what the last step drew; pixel needs
        // step to have run first.
        if (screen == null) {
            screen = Image.createImage(c.screenWidth, c.screenHeight);
        }
        synchronized (c) {
            while (n-- > 0) {
                c.paint(screen.getGraphics());
            }
        }
    }

    /** The colour at (x, y) of the last frame step played. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so 0xFF00FF00 reads as 0x00FF00.
        return rgb[0] & 0xFFFFFF;
    }

    static int count(Actor[] list, Class type) {
        int n = 0;
        // A null list counts as 0.
        for (int i = 0; list != null && i < list.length; ++i) {
            n += type.isInstance(list[i]) ? 1 : 0;
        }
        return n;
    }

    static Actor[] effects() throws Exception {
        Field f = Scene.class.getDeclaredField("effects");
        f.setAccessible(true);
        return (Actor[]) f.get(Scene.instance);
    }
}
