import javax.microedition.rms.RecordStore;

/**
 * Starts the game once per test run in MicroEmulator's headless host, with the system class
 * loader so tests share the game's classes, and drives it as a player does.
 */
public abstract class GameTestBase {
    private static boolean started;

    /** Boots Main through the host and waits for the title menu. */
    protected static synchronized void boot() throws Exception {
        // The flag is read and set under the class lock, so the host boots once per test JVM.
        if (!started) {
            started = true;
            // The host runs on its own thread so that boot can go on to wait for the canvas.
            new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "Main" });
                }
            }).start();
            waitFor("canvas", new Check() { public boolean ok() { return GameCanvas.instance != null; } });
            // Each run starts with no saved slots, purchase records or cache.
            for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
                RecordStore.deleteRecordStore(name);
            }
        }
    }

    /** Waits until the title menu shows, answering the music prompt with yes. */
    protected static void toTitle() throws Exception {
        boot();
        // State 2 is the music prompt. Higher states are past it.
        waitFor("music prompt or title", new Check() { public boolean ok() { return GameCanvas.screenState >= 2; } });
        if (GameCanvas.screenState == 2) {
            press(KeyMapper.softLeftAction);
        }
        // An overlay or a stage left by an earlier test is dropped, and the game goes back through
        // loading.
        OverlayManager.close();
        if (GameCanvas.screenState != 4) {
            GameCanvas.instance.stageScreen = null;
            StageScreen.releaseAll();
            GameCanvas.instance.enterLoadingScreen();
        }
    }

    /** Starts a new game of the mode and waits until the stage plays. */
    protected static void startStage(int mode) throws Exception {
        toTitle();
        Game.newGame(mode);
        GameCanvas.instance.enterStage();
        waitFor("stage", new Check() { public boolean ok() { return GameCanvas.instance.stageScreen != null && GameCanvas.instance.stageScreen.state == 3; } });
    }

    /** A key press as the canvas gets it, by action code. */
    protected static void press(int action) {
        // Pressing and releasing at once lets held-key logic see a single tap.
        GameCanvas.instance.keyPressed(rawKey(action));
        GameCanvas.instance.keyReleased(rawKey(action));
    }

    protected static void hold(int action) {
        GameCanvas.instance.keyPressed(rawKey(action));
    }

    protected static void release(int action) {
        GameCanvas.instance.keyReleased(rawKey(action));
    }

    /** The device key code of an action with the shipped key map. */
    protected static int rawKey(int action) {
        // This is the shipped map: up -1, down -2, left -3, right -4, fire -5, soft keys -6 and
        // -7. Other values pass through as raw codes.
        if (action == 1) return -1;
        if (action == 6) return -2;
        if (action == 2) return -3;
        if (action == 5) return -4;
        if (action == 8) return -5;
        if (action == KeyMapper.softLeftAction) return -6;
        if (action == KeyMapper.softRightAction) return -7;
        return action;
    }

    /** Runs frames until the game has painted n more times. */
    protected static void frames(int n) throws Exception {
        int target = n;
        while (target-- > 0) {
            int before = GameCanvas.instance.frameCounter;
            // Each frame waits at most one second, and frames never fails when the game stalls.
            long end = System.currentTimeMillis() + 1000;
            while (GameCanvas.instance.frameCounter == before && System.currentTimeMillis() < end) {
                Thread.sleep(2);
            }
        }
    }

    protected interface Check {
        boolean ok();
    }

    protected static void waitFor(String what, Check check) throws Exception {
        // Polls every 20 ms for up to 20 s, then fails naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
