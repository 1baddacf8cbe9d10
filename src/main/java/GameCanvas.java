/*
 * Runs the game's main canvas: a thread repaints at a fixed frame rate, and paint, key and pointer
 * events are sent to the title, music prompt, loading, stage or resume-prompt view according to
 * the static screenState. Paint and key handling both lock the canvas, so a frame and a key event
 * never run at the same time. hideNotify and showNotify save the current state and switch to state
 * 6, where a confirm key or a tap brings back the saved state and the background music. Static
 * helpers drive one looping background player, one effect player, and a pool of three players per
 * sound effect, which loadMusicList must build before pickSfxPlayer can return any player.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Current view, shared by all instances; the code uses the values 1, 2, 4, 5 and 6.
     */
    public static byte screenState;
    public short screenWidth;
    public short screenHeight;
    /**
     * Counts painted frames from 0 to 126 and wraps; it sets the pace of blinkToggle.
     */
    public short frameCounter;
    /**
     * Volatile because the game thread reads these flags while other threads set them through
     * stopLoop, pause and resume.
     */
    private volatile boolean running;
    private volatile boolean paused;
    private long frameStartTime;
    private long frameEndTime;
    private long frameNowTime;
    /**
     * Measured frame rate of the last loop pass; it is shown only in debug mode.
     */
    private long fps;
    /**
     * Target length of one frame in milliseconds, set by setFps.
     */
    private short frameDelayMs;
    /**
     * View to return to when the resume prompt (state 6) is dismissed.
     */
    private static byte savedScreenState;
    /**
     * Translated action codes of the keys now held, with no duplicates; resume clears it to null.
     */
    public int[] pressedKeys;
    /**
     * Flips between 0 and 1 on every frame whose counter is a multiple of 4.
     */
    public byte blinkToggle;
    /**
     * Message of the last exception caught in paint or key handling; it is drawn only in debug
     * mode.
     */
    private static String errorMessage;
    /**
     * While true, pause neither records the view nor raises the application pause flag; resume
     * sets it back to false.
     */
    public boolean suppressPause;
    public static GameCanvas instance;
    public static Random random;
    private Thread gameThread;
    public MenuScreen titleScreen;
    public LoadingScreen gameplayScreen;
    public StageScreen stageScreen;
    private Image musicIcon;
    public static boolean useAltKeyMap;
    private static AudioPlayer bgMusic;
    private static AudioPlayer effectMusic;
    /**
     * File names of sound effects; entry i owns players 3i to 3i+2 in sfxPlayers and the counter
     * sfxRotation[i].
     */
    private static String[] musicPaths;
    private static AudioPlayer[] sfxPlayers;
    private static byte[] sfxRotation;

    /**
     * The Random is created and seeded only once and is then shared by later instances.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        setFps(35);
        running = false;
        paused = false;
        if (random == null) {
            (random = new Random()).setSeed(System.currentTimeMillis());
        }
        // A size override is used only when both sides are positive, and it is cleared so the next
        // canvas reads the real display size; the return skips that reading.
        if (AppFlags.screenSize != null && AppFlags.screenSize[0] > 0 && AppFlags.screenSize[1] > 0) {
            screenWidth = AppFlags.screenSize[0];
            screenHeight = AppFlags.screenSize[1];
            AppFlags.screenSize = null;
            return;
        }
        screenWidth = (short) super.getWidth();
        screenHeight = (short) super.getHeight();
    }

    /**
     * titleScreen is dropped on both paths, since the title view is never shown again from here.
     */
    public final void showMusicPrompt() {
        if (AppFlags.allowMusic) {
            musicIcon = ImageUtil.loadImage(null, "/sys/musicicon.png", -1, true);
            screenState = 2;
        } else {
            enterLoadingScreen();
        }
        titleScreen = null;
    }

    /**
     * Once loading starts, the music icon is no longer drawn, so it is released.
     */
    public final void enterLoadingScreen() {
        gameplayScreen = new LoadingScreen();
        gameplayScreen.init();
        screenState = 4;
        musicIcon = null;
    }

    /**
     * The static stage data is reset before the new StageScreen is built; the loading screen and
     * the image cache are released only after the stage has been initialized.
     */
    public final void enterStage() {
        StageScreen.reset();
        screenState = 5;
        stageScreen = new StageScreen();
        stageScreen.init();
        gameplayScreen = null;
        ImageUtil.clearCache();
        if (Game.hasFlag(0)) {
            ShopScreen.loadArchive();
        }
    }

    /**
     * Starts a thread only when none has been made and the loop is not running; stopLoop does not
     * clear gameThread, so after a stop this call starts nothing.
     */
    public final void startLoop() {
        if (gameThread == null && !running) {
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
            DebugLog.print("\u542f\u52a8\u6e38\u620f\u4e3b\u7ebf\u7a0b");
        }
    }

    /**
     * The loop ends after its current pass; when paused, that can take up to the 2000 ms sleep.
     */
    public final void stopLoop() {
        running = false;
    }

    /**
     * Each frame clears to black, draws the view for screenState, then the overlays and debug
     * text, advances the counters, and draws dialogs last so they sit on top of everything.
     */
    protected final void paint(Graphics graphics) {
        synchronized (this) {
            try {
                graphics.setFont(ArrayUtil.font);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (screenState == 1) {
                    if (titleScreen != null) {
                        titleScreen.paint(graphics);
                    }
                } else if (screenState == 2) {
                    // The question mark is anchored by its left edge at the right edge of the
                    // centred prompt, so it follows the prompt whatever the font width.
                    graphics.setColor(10122077);
                    graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", screenWidth / 2, screenHeight / 2, 33);
                    graphics.drawString("\uff1f", screenWidth / 2 + ArrayUtil.font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50") / 2, screenHeight / 2, 36);
                    graphics.setColor(16711680);
                    // The second message is drawn on one line if it fits within the screen width
                    // minus a 20-pixel margin; otherwise it is split over two lines, one
                    // lineHeight apart.
                    if (ArrayUtil.font.stringWidth("\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u6d41\u7545") <= screenWidth - 20) {
                        graphics.drawString("\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u6d41\u7545", screenWidth / 2, screenHeight / 2 + ArrayUtil.lineHeight, 33);
                    } else {
                        graphics.drawString("\u5173\u95ed\u97f3\u4e50", screenWidth / 2, screenHeight / 2 + ArrayUtil.lineHeight, 33);
                        graphics.drawString("\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u6d41\u7545", screenWidth / 2, screenHeight / 2 + (ArrayUtil.lineHeight << 1), 33);
                    }
                    // The icon is centred horizontally, with its bottom lineHeight + 5 pixels
                    // above the prompt's baseline.
                    graphics.drawImage(musicIcon, screenWidth / 2, screenHeight / 2 - ArrayUtil.lineHeight - 5, 33);
                    ImageUtil.drawSoftKeys(graphics, "\u662f", "\u5426");
                } else if (screenState == 4) {
                    if (gameplayScreen != null) {
                        gameplayScreen.draw(graphics);
                    }
                } else if (screenState == 5) {
                    if (stageScreen != null) {
                        stageScreen.draw(graphics);
                    }
                } else if (screenState == 6) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.drawString("\u6309\u786e\u5b9a\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight / 2, 33);
                }
                OverlayManager.draw(graphics);
                graphics.setColor(16711680);
                if (AppFlags.debug) {
                    // Memory is shown in kilobytes by shifting right 10 bits; for example, 204800
                    // free bytes shows as 200.
                    graphics.drawString(new StringBuffer().append("\u5185\u5b58:").append(Runtime.getRuntime().freeMemory() >> 10).append("/").append(Runtime.getRuntime().totalMemory() >> 10).toString(), 2, screenHeight - 2, 36);
                    if (errorMessage != null) {
                        graphics.setColor(16777215);
                        graphics.drawString(errorMessage, 0, 0, 20);
                    }
                }
                if (AppFlags.debug) {
                    graphics.drawString(new StringBuffer().append("FPS:").append(fps).toString(), 2, screenHeight - ArrayUtil.lineHeight - 2, 36);
                }
                // The counter runs 1 to 126 and then 0; with the modulo test the toggle flips at
                // 4, 8, …, 124 and 0, so the gap across the wrap is three frames, not four.
                frameCounter++;
                if (frameCounter >= 127) {
                    frameCounter = 0;
                }
                if (instance.frameCounter % 4 == 0) {
                    if (blinkToggle == 0) {
                        blinkToggle = 1;
                    } else {
                        blinkToggle = 0;
                    }
                }
                DialogManager.draw(graphics);
            }
            catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }
        }
    }

    protected final void keyPressed(int code) {
        handleKeyPress(translateKey(code));
    }

    /**
     * The key is added to pressedKeys before any early return, so isKeyDown sees it even when a
     * dialog or overlay takes the event. A showing dialog blocks all views, and after that the
     * overlay gets the first chance to consume the key.
     */
    private void handleKeyPress(int keyCode) {
        synchronized (this) {
            try {
                if (!ArrayUtil.contains(pressedKeys, keyCode)) {
                    pressedKeys = ArrayUtil.append(pressedKeys, keyCode);
                }
                if (DialogManager.isShowing()) {
                    return;
                }
                if (OverlayManager.handleKey(keyCode)) {
                    return;
                }
                if (screenState == 1) {
                    if (titleScreen != null) {
                    }
                } else if (screenState == 2) {
                    // Accepting, with the left soft key or code 8, turns on both music and sound;
                    // declining with the right soft key leaves the settings as they were.
                    if (keyCode == KeyMapper.softLeftAction || keyCode == 8) {
                        GameSettings.musicEnabled = true;
                        GameSettings.soundEnabled = true;
                        enterLoadingScreen();
                    } else if (keyCode == KeyMapper.softRightAction) {
                        enterLoadingScreen();
                    }
                } else if (screenState == 4) {
                    if (gameplayScreen != null) {
                        gameplayScreen.keyPressed(keyCode);
                    }
                } else if (screenState == 5) {
                    if (stageScreen != null) {
                        stageScreen.keyPressed(keyCode);
                    }
                } else if (screenState == 6 && keyCode == 8) {
                    restoreScreenState();
                }
            }
            catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the translated code is removed, so a release matches its press when both go through the
     * same key map.
     */
    protected final void keyReleased(int keyCode) {
        int key = translateKey(keyCode);
        synchronized (this) {
            if (ArrayUtil.contains(this.pressedKeys, key)) {
                this.pressedKeys = ArrayUtil.remove(this.pressedKeys, key);
            }
        }
    }

    /**
     * Reads the shared list without taking the canvas lock.
     */
    public static boolean isKeyDown(int keyCode) {
        return ArrayUtil.contains(instance.pressedKeys, keyCode);
    }

    private static int translateKey(int keyCode) {
        int key;
        if (useAltKeyMap) {
            key = KeyMapper.toAction(keyCode, false);
        } else {
            key = KeyMapper.toAction(keyCode);
        }
        return key;
    }

    /**
     * Unlike key handling, the overlay is asked before the dialog check. In state 6 any tap
     * restores the saved view.
     */
    public final void pointerPressed(int x, int y) {
        if (OverlayManager.handlePointer(x, y)) {
            return;
        }
        if (DialogManager.isShowing()) {
            return;
        }
        if (GameCanvas.screenState == 6) {
            restoreScreenState();
            return;
        }
        // Touch areas for the left soft key, right soft key and top-right corner
        short[] leftKeyArea = new short[]{0, (short)(screenHeight - 50), 50, 50};
        // On a 240x320 screen, the left square starts at (0, 270), the right at (190, 270) and the
        // corner square at (190, 0).
        short[] rightKeyArea = new short[]{(short)(screenWidth - 50), (short)(screenHeight - 50), 50, 50};
        short[] cornerArea = new short[]{(short)(screenWidth - 50), 0, 50, 50};
        if (ImageUtil.hitTest(x, y, leftKeyArea)) {
            handleKeyPress(KeyMapper.softLeftAction);
            return;
        }
        if (ImageUtil.hitTest(x, y, rightKeyArea)) {
            handleKeyPress(KeyMapper.softRightAction);
            return;
        }
        ImageUtil.hitTest(x, y, cornerArea);
        if (GameCanvas.screenState == 4) {
            if (gameplayScreen != null) {
                gameplayScreen.pointerPressed();
                return;
            }
        } else if (GameCanvas.screenState == 5 && stageScreen != null && stageScreen.state == 3) {
            if (TouchController.isActive()) {
                TouchController.pointerPressed(x, y);
                return;
            }
            if (StageScreen.isInteractive()) {
                if (stageScreen.subState == 0) {
                    stageScreen.hud.pointerPressed(x, y);
                    return;
                }
                if (stageScreen.subState == 3) {
                    ButtonController.pointerPressed(x, y);
                    return;
                }
                if (stageScreen.subState == 2) {
                    BattleHelper.confirm();
                }
            }
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Release is passed on only in subState 3, pairing with ButtonController.pointerPressed.
     */
    public final void pointerReleased(int x, int y) {
        if (screenState == 5 && stageScreen != null && stageScreen.subState == 3) {
            ButtonController.pointerReleased();
        }
    }

    /**
     * serviceRepaints waits for paint to finish, so the timed span covers drawing. For example,
     * with frameDelayMs 28 and a 10 ms paint, the thread sleeps 18 ms and fps becomes 1000 / 28 =
     * 35. While paused, it only checks again every 2 seconds.
     */
    public final void run() {
        while (running) {
            if (!paused) {
                frameStartTime = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                frameEndTime = System.currentTimeMillis();
                if (frameEndTime - frameStartTime < frameDelayMs) {
                    try {
                        Thread.sleep(frameDelayMs - (frameEndTime - frameStartTime));
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                frameNowTime = System.currentTimeMillis();
                // The check avoids dividing by zero when the clock has not moved.
                if (frameNowTime > frameStartTime) {
                    fps = 1000L / (frameNowTime - frameStartTime);
                }
                continue;
            }
            try {
                Thread.sleep(2000L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected final void showNotify() {
        resume();
    }

    protected final void hideNotify() {
        pause();
    }

    /**
     * Only the first pause records the view and raises the flag, and state 6 is never saved, so
     * dismissing the prompt cannot lead back to it. Music stops and the loop pauses every time.
     */
    public final void pause() {
        if (!Main.pauseAppHideNotify && !suppressPause) {
            Main.pauseAppHideNotify = true;
            if (screenState != 6) {
                savedScreenState = screenState;
            }
        }
        pauseBgMusic();
        paused = true;
    }

    /**
     * After a recorded pause, the resume prompt is shown and music waits for restoreScreenState;
     * otherwise music restarts unless the prompt is already up. Held keys are cleared so no key
     * stays marked as down across the hide.
     */
    public final void resume() {
        if (Main.pauseAppHideNotify) {
            Main.pauseAppHideNotify = false;
            screenState = 6;
        } else if (screenState != 6) {
            resumeBgMusic();
        }
        pressedKeys = null;
        suppressPause = false;
        paused = false;
    }

    private static void restoreScreenState() {
        resumeBgMusic();
        screenState = savedScreenState;
    }

    /**
     * Integer division: 35 gives 28 ms, about 35.7 frames per second at most; an argument of 0
     * throws ArithmeticException.
     */
    public final void setFps(int fps) {
        frameDelayMs = (short)(1000 / fps);
    }

    public static void playMusic(String path) {
        if (SoundConfig.musicSupported) {
            playBgMusic(new StringBuffer().append("/music/").append(path).toString());
        }
    }

    /**
     * The single background player is reused, with any previous track stopped and closed first.
     * resumeBgMusic then plays or stops it according to the settings, so a track loaded while
     * music is off stays loaded but silent.
     */
    public static void playBgMusic(String path) {
        if (SoundConfig.musicSupported) {
            if (path == null || path.equals("")) {
                System.out.println("\u80cc\u666f\u97f3\u4e50\u8def\u5f84\u9519\u8bef\uff01");
                return;
            }
            if (bgMusic == null) {
                bgMusic = new AudioPlayer();
            } else {
                bgMusic.stop();
                bgMusic.close();
            }
            bgMusic.load(path);
            bgMusic.setLoopCount(-1);
            bgMusic.setVolume(GameSettings.musicVolume);
            resumeBgMusic();
        }
    }

    /**
     * A volume of 0 counts as off and stops the track.
     */
    public static void resumeBgMusic() {
        if (SoundConfig.musicSupported && bgMusic != null) {
            if (GameSettings.musicEnabled && GameSettings.musicVolume > 0) {
                bgMusic.play();
            } else {
                bgMusic.stop();
            }
        }
    }

    public static void pauseBgMusic() {
        if (SoundConfig.musicSupported && bgMusic != null) {
            bgMusic.stop();
        }
    }

    /**
     * The volume is stored even when no player exists yet; setting 0 stops the current track
     * through resumeBgMusic.
     */
    public static void setMusicVolume(byte vol) {
        if (SoundConfig.musicSupported) {
            GameSettings.musicVolume = vol;
            if (bgMusic != null) {
                bgMusic.setVolume(GameSettings.musicVolume);
                resumeBgMusic();
            }
        }
    }

    /**
     * Gated by the music settings, not the sound settings, and played at music volume; starting a
     * new effect cuts off the one before it.
     */
    public static void playSfx(String path, int loopCount) {
        if (SoundConfig.musicSupported && GameSettings.musicEnabled && GameSettings.musicVolume > 0) {
            if (path == null || path.equals("")) {
                System.out.println("\u811a\u672c\u97f3\u6548\u8def\u5f84\u9519\u8bef\uff01");
                return;
            }
            if (effectMusic == null) {
                effectMusic = new AudioPlayer();
            } else {
                effectMusic.stop();
                effectMusic.close();
            }
            effectMusic.load(path);
            effectMusic.setLoopCount(loopCount);
            effectMusic.setVolume(GameSettings.musicVolume);
            effectMusic.play();
        }
    }

    /**
     * The path is matched against the bare names in musicPaths, without the /music/ prefix that
     * loadMusicList adds.
     */
    public static void playScriptSfx(String path) {
        if (SoundConfig.soundSupported && GameSettings.soundEnabled && GameSettings.soundVolume > 0) {
            playSfxPlayer(pickSfxPlayer(path));
        }
    }

    public static void playSfxPlayer(AudioPlayer player) {
        if (SoundConfig.soundSupported && player != null && GameSettings.soundEnabled && GameSettings.soundVolume > 0) {
            player.setVolume(GameSettings.soundVolume);
            player.play();
        }
    }

    /**
     * Ids of 0 or less give null; otherwise the id is mapped to its file name through
     * SoundConfig's tables.
     */
    public static AudioPlayer getSfxPlayer(short audioId) {
        AudioPlayer player = null;
        if (SoundConfig.soundSupported && GameSettings.soundEnabled && GameSettings.soundVolume > 0 && audioId > 0) {
            player = pickSfxPlayer(SoundConfig.audioFiles[SoundConfig.indexOf(SoundConfig.audioIds, audioId)]);
        }
        return player;
    }

    // Each effect has three players, handed out in rotation
    private static AudioPlayer pickSfxPlayer(String name) {
        AudioPlayer player = null;
        if (SoundConfig.soundSupported && GameSettings.soundEnabled && GameSettings.soundVolume > 0 && name != null && !name.equals("")) {
            short index = -1;
            short pos = 0;
            short found;
            while (true) {
                if (musicPaths == null || pos >= musicPaths.length) {
                    found = index;
                    break;
                }
                if (musicPaths[pos].equals(name)) {
                    found = pos;
                    break;
                }
                ++pos;
            }
            index = found;
            if (found >= 0) {
                player = sfxPlayers[(index * 3 + sfxRotation[index])];
                ++sfxRotation[index];
                if (sfxRotation[index] > 2) {
                    sfxRotation[index] = 0;
                    return player;
                }
            }
            return player;
        }
        return player;
    }

    /**
     * Only entries of type 1 or 2 are collected. Each gets three players preloaded from /music/
     * and set to one loop, and the rotation counters all start at 0.
     */
    public static void loadMusicList() {
        int entry;
        int i;
        if (SoundConfig.soundSupported) {
            for (entry = 0; SoundConfig.audioIds != null && entry < SoundConfig.audioIds.length; ++entry) {
                if (SoundConfig.audioTypes[entry] == 1 || SoundConfig.audioTypes[entry] == 2) {
                    musicPaths = ArrayUtil.appendString(musicPaths, SoundConfig.audioFiles[entry]);
                }
            }
            if (musicPaths != null) {
                sfxPlayers = new AudioPlayer[musicPaths.length * 3];
                for (entry = 0; musicPaths != null && entry < musicPaths.length; ++entry) {
                    for (i = 0; i < 3; ++i) {
                        GameCanvas.sfxPlayers[(entry * 3 + i)] = new AudioPlayer();
                        GameCanvas.sfxPlayers[(entry * 3 + i)].load(new StringBuffer().append("/music/").append(musicPaths[entry]).toString());
                        GameCanvas.sfxPlayers[(entry * 3 + i)].setLoopCount(1);
                    }
                }
                GameCanvas.sfxRotation = new byte[musicPaths.length];
            }
        }
    }
}
