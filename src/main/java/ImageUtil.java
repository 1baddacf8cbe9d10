import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image and animation loading with a cache, plus small drawing and direction helpers.
 */
public final class ImageUtil {
    /**
     * Keyed by path. It holds both Images and AnimationLoaders, which are told apart by
     * instanceof.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Returns old when it is already loaded. group is the RMS cache group (-1 for none); cached
     * results are kept until clearCache.
     */
    public static Image loadImage(Image old, String path, int group, boolean cached) {
        if (old != null) {
            return old;
        }
        // An entry of the other kind under the same path is not returned. The path is loaded again
        // and overwritten when cached.
        if (cached && cache.get(path) instanceof Image) {
            return (Image) cache.get(path);
        }
        Image image = ResourceLoader.loadImage(path, group);
        // A failed load is never cached, so the next call tries again.
        if (image == null) {
            System.out.println("图片加载失败：" + path);
        } else if (cached) {
            cache.put(path, image);
        }
        return image;
    }

    /**
     * Loads an .av animation with its pictures from the "pics" folder beside it. A cached
     * animation is shared, so each caller that needs its own frame state passes cached false.
     */
    public static AnimationLoader loadAnimation(AnimationLoader old, String path, int group, boolean cached) {
        if (old != null) {
            return old;
        }
        // The suffix is added before the cache lookup, so "x" and "x.av" share one entry.
        if (!path.endsWith(".av")) {
            path = path + ".av";
        }
        if (cached && cache.get(path) instanceof AnimationLoader) {
            return (AnimationLoader) cache.get(path);
        }
        AnimationLoader loader = new AnimationLoader();
        // The loader is returned even when loading fails; it is just not cached.
        if (!loader.load(path, "pics", group)) {
            System.out.println("动画加载失败：" + path);
        } else if (cached) {
            cache.put(path, loader);
        }
        return loader;
    }

    public static void clearCache() {
        // The table is replaced, so objects already handed out stay with their callers but are no
        // longer shared.
        cache = new Hashtable();
        AnimationLoader.clearImages();
    }

    /**
     * Both ends are included; max at or below min gives min. Example: (2, 4) gives 2, 3 or 4.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + Math.abs(GameCanvas.random.nextInt() % (max - min + 1));
    }

    /**
     * area is {x, y, w, h}, and the right and bottom edges are outside. A null area never hits.
     */
    public static boolean hitTest(int x, int y, short[] area) {
        return area != null && x >= area[0] && y >= area[1] && x < area[0] + area[2] && y < area[1] + area[3];
    }

    /** Up (1) and down (6) step the selection; past an end it wraps when wrap is set. */
    public static int moveSelection(int current, int min, int max, int keyCode, boolean wrap) {
        // Other keys leave current as it is but still clamp it into range.
        if (keyCode == 1) {
            --current;
        } else if (keyCode == 6) {
            ++current;
        }
        if (current < min) {
            current = wrap ? max : min;
        } else if (current > max) {
            current = wrap ? min : max;
        }
        return current;
    }

    // ========= 方向 ==========
    /** Direction codes: 0 down, 1 up, 2 left, 3 right; angles in degrees with 90 down. */
    public static int toDirection(byte direction) {
        // Any other code, 3 included, gives 0 (right).
        switch (direction) {
            case 0:
                return 90;
            case 1:
                return 270;
            case 2:
                return 180;
            default:
                return 0;
        }
    }

    /** The direction code nearest to an angle; with four set, diagonals go to the nearer axis. */
    public static byte toCode(int angle, boolean four) {
        // Normalised into 0..359 so negative angles work: -90 becomes 270, which is code 1, up.
        angle = ((angle % 360) + 360) % 360;
        // Each code covers a 90-degree arc centred on its axis, so 45 goes down and 315 goes
        // right.
        if (angle >= 45 && angle < 135) {
            return 0;
        }
        if (angle >= 135 && angle < 225) {
            return 2;
        }
        if (angle >= 225 && angle < 315) {
            return 1;
        }
        return 3;
    }

    /** The x and y offsets of a step of the given length, as PackedMath values. */
    public static long[] computeOffset(int angle, int distance) {
        double r = Math.toRadians(angle);
        // Scaled by 2^16 and truncated toward zero. Angle 90 with distance 3 gives {0, 196608}, as
        // y grows downward.
        return new long[] { (long) (Math.cos(r) * distance * (1 << PackedMath.SHIFT)), (long) (Math.sin(r) * distance * (1 << PackedMath.SHIFT)) };
    }

    // ========= 绘制 ==========
    public static void strokeRect(Graphics g, int x, int y, int w, int h) {
        // drawRect covers w+1 by h+1 pixels, so one less keeps the outline inside w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A see-through fill in the current colour, half alpha. */
    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        // Empty or negative sizes draw nothing, which also keeps the array size valid.
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] rgb = new int[w * h];
        // Alpha 0x80 over the current RGB. One int per pixel is allocated on every call.
        int color = 0x80000000 | (g.getColor() & 0xFFFFFF);
        for (int i = 0; i < rgb.length; ++i) {
            rgb[i] = color;
        }
        // Drawn as an image: some hosts write drawRGB's pixels without blending them.
        g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Ends a frame's drawing: the clip is set back to the whole screen. */
    public static void flush(Graphics g) {
        // Needs GameCanvas.instance set, as it reads the screen size from it.
        g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int edgeColor, int shadowColor, int anchor) {
        // Shadow first, then edges, then text, so each layer covers the one before. Only the left,
        // right and top edges are drawn; the shadow falls below-right.
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(edgeColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A null label leaves that side empty. Labels sit 2 pixels in from the bottom corners.
     */
    public static void drawSoftKeys(Graphics g, String left, String right) {
        int h = GameCanvas.instance.screenHeight;
        g.setColor(0xFFFFFF);
        if (left != null) {
            g.drawString(left, 2, h - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right != null) {
            g.drawString(right, GameCanvas.instance.screenWidth - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
