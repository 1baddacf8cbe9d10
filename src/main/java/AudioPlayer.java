/*
 * Plays one sound resource through MMAPI. load closes any earlier player, opens the resource,
 * picks a MIME type from the file extension, then realizes and prefetches the player so play can
 * start without delay. Every other method acts only while a player exists, so after a failed load
 * or close they do nothing. Settings such as the loop count are meant to follow load, since load
 * replaces the player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MMAPI Player. A failed load or play (no sound device) is caught, and the game goes on
 * silently.
 */
public final class AudioPlayer {
    private Player player;

    public final void load(String path) {
        // Releasing the old player first means at most one is held.
        close();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                System.out.println("音乐文件不存在：" + path);
                return;
            }
            // Any extension other than .mid or .amr is opened as WAV.
            String type = path.endsWith(".mid") ? "audio/midi" : path.endsWith(".amr") ? "audio/amr" : "audio/x-wav";
            this.player = Manager.createPlayer(in, type);
            this.player.realize();
            this.player.prefetch();
        } catch (Throwable e) {
            System.out.println("音乐加载失败：" + path + " " + e);
            this.player = null;
        }
    }

    public final void setLoopCount(int count) {
        try {
            if (this.player != null) {
                this.player.setLoopCount(count);
            }
        } catch (Throwable e) {
        }
    }

    /** volume 0..100 */
    public final void setVolume(int volume) {
        try {
            if (this.player != null) {
                // A player may offer no VolumeControl; then the level stays unchanged.
                VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
                if (control != null) {
                    control.setLevel(volume);
                }
            }
        } catch (Throwable e) {
        }
    }

    public final void play() {
        try {
            // Checking the state keeps repeated play calls from touching a player that is already
            // running.
            if (this.player != null && this.player.getState() != Player.STARTED) {
                this.player.start();
            }
        } catch (Throwable e) {
            System.out.println("音乐播放失败：" + e);
        }
    }

    public final void stop() {
        try {
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
        } catch (Throwable e) {
        }
    }

    public final void close() {
        try {
            if (this.player != null) {
                this.player.close();
            }
        } catch (Throwable e) {
        }
        // Cleared even when close throws, so later calls are no-ops until the next load.
        this.player = null;
    }
}
