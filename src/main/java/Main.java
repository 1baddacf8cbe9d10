/*
 * Application entry point. The first startApp reads the config, key map, sound tables and shop
 * archive, and stops with an alert that stays up when DriveUnit reports no support; otherwise it
 * starts the object pool, builds the GameCanvas with its title screen, sets screen state 1, shows
 * the canvas and starts its loop. Later startApp calls only resume the canvas, pauseApp pauses it
 * and destroyApp stops its loop.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: reads the config and the key map, runs the crack check, starts the
 * worker pool and the canvas with the logos (state 1).
 */
public final class Main extends MIDlet {
    public static Main self;
    public static boolean pauseAppHideNotify;
    private GameCanvas canvas;

    public Main() {
        self = this;
    }

    protected void startApp() {
        // A set canvas means setup already ran, so a restart after pauseApp only resumes.
        if (this.canvas != null) {
            this.canvas.resume();
            return;
        }
        AppFlags.loadConfig("/config.txt");
        KeyMapper.loadKeys(ArrayUtil.readText("/keys.txt"));
        SoundConfig.load("/data/tables.txt");
        ShopScreen.loadArchive();
        if (!DriveUnit.isSupported()) {
            Alert notice = new Alert("提示", "游戏无法在此环境运行", null, AlertType.ERROR);
            notice.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(notice);
            // canvas stays null here, so the next startApp runs the whole setup and check again.
            return;
        }
        ObjectPool.init();
        this.canvas = new GameCanvas();
        GameCanvas.loadMusicList();
        this.canvas.titleScreen = new MenuScreen();
        GameCanvas.screenState = 1;
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.startLoop();
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            this.canvas.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stopLoop();
        }
    }

    public final void exit() {
        // The loop is stopped before the host is told the MIDlet is gone.
        destroyApp(true);
        notifyDestroyed();
    }
}
