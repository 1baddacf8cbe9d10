import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A loaded .av animation and its player. The file, read with DataInputStream: short imageCount,
 * UTF name... (files in the pics folder), short actionCount, per action short frameCount, per
 * frame short image, short dx, short dy, byte boxCount, {byte type, short x, y, w, h}...
 * Offsets and boxes are relative to the position.
 */
public final class AnimationLoader {
    /**
     * Shared by every loader. Keyed by picture path, so actors using the same picture share one
     * Image.
     */
    private static Hashtable images = new Hashtable();

    public short x;
    public short y;
    // 0 normal, 2 see-through (highlightBuffer)
    public byte drawMode;
    public Image[] highlightBuffer;

    private Image[] pics;
    // frames[action][frame] = {image, dx, dy}
    private short[][][] frames;
    // boxes[action][frame] = {type, x, y, w, h, ...}
    private short[][][] boxes;
    private int action;
    private int frame;
    private int direction;

    /**
     * Loaders that already hold pictures keep them; only later loads read the files again.
     */
    static void clearImages() {
        images = new Hashtable();
    }

    /**
     * With no pictures folder given, pictures load from the animation file's own folder.
     */
    public final boolean load(String path, String picsDir, int group) {
        return load(path, picsDir, null, null, null, null, group);
    }

    /**
     * animPath is the pictures folder (relative to the file's folder unless it starts with "/").
     * A picture named in srcNames loads as the dstNames entry at the same index; srcColors are
     * swapped for dstColors in each picture's palette.
     */
    public final boolean load(String path, String animPath, String[] srcNames, String[] dstNames, int[] srcColors, int[] dstColors, int mode) {
        byte[] data = ResourceLoader.loadBytes(path, mode);
        if (data == null) {
            return false;
        }
        // Keeps the trailing slash: "/anim/hero.av" gives "/anim/". A path without '/' gives an
        // empty folder.
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        if (animPath == null) {
            animPath = dir;
        } else if (!animPath.startsWith("/")) {
            animPath = dir + animPath;
        }
        if (!animPath.endsWith("/")) {
            animPath = animPath + "/";
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            this.pics = new Image[in.readShort()];
            for (int i = 0; i < this.pics.length; ++i) {
                String name = in.readUTF();
                // Only the first matching source name is used. dstNames must be at least as long
                // as srcNames.
                for (int j = 0; srcNames != null && dstNames != null && j < srcNames.length; ++j) {
                    if (srcNames[j].equals(name)) {
                        name = dstNames[j];
                        break;
                    }
                }
                // A picture that fails to load stays null; drawFrame then skips that frame and
                // getFrameBox gives it zero size.
                this.pics[i] = loadPicture(animPath + name, srcColors, dstColors, mode);
            }
            int actions = in.readShort();
            this.frames = new short[actions][][];
            this.boxes = new short[actions][][];
            for (int a = 0; a < actions; ++a) {
                int count = in.readShort();
                this.frames[a] = new short[count][];
                this.boxes[a] = new short[count][];
                for (int f = 0; f < count; ++f) {
                    this.frames[a][f] = new short[] { in.readShort(), in.readShort(), in.readShort() };
                    // A signed byte, so a frame holds at most 127 boxes.
                    int boxCount = in.readByte();
                    this.boxes[a][f] = new short[boxCount * 5];
                    for (int b = 0; b < boxCount * 5; b += 5) {
                        // Each box takes five slots: type, then x, y, w, h.
                        this.boxes[a][f][b] = in.readByte();
                        for (int k = 1; k < 5; ++k) {
                            this.boxes[a][f][b + k] = in.readShort();
                        }
                    }
                }
            }
            // Reset so a reloaded animation never points past its new frame lists.
            this.action = 0;
            this.frame = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Image loadPicture(String path, int[] srcColors, int[] dstColors, int mode) {
        // Recoloured pictures are cached under the path plus the number of swapped colours. Two
        // recolourings with the same count share one entry.
        String key = srcColors == null ? path : path + "#" + srcColors.length;
        Image image = (Image) images.get(key);
        if (image == null) {
            byte[] data = ResourceLoader.loadBytes(path, mode);
            if (data != null && srcColors != null) {
                data = ByteUtil.remapColors(data, srcColors, dstColors);
            }
            image = data == null ? null : ArrayUtil.createImage(data);
            // Failures are not cached, so the next load tries the file again.
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    public final void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    /** An action past the last one is ignored. */
    public final void setAction(int action) {
        // Asking for the current action keeps the frame, so a held action does not restart.
        if (this.frames != null && action >= 0 && action < this.frames.length && action != this.action) {
            this.action = action;
            this.frame = 0;
        }
    }

    public final int getAction() {
        return this.action;
    }

    public final int getActionCount() {
        return this.frames == null ? 0 : this.frames.length;
    }

    /**
     * Not range-checked. Drawing and box lookups clamp the frame instead.
     */
    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final int getFrameCount() {
        return getFrameCount(this.action);
    }

    public final int getFrameCount(int action) {
        return this.frames == null || action < 0 || action >= this.frames.length ? 0 : this.frames[action].length;
    }

    /** The frame counts of every action. */
    public final short[] getFrames() {
        short[] counts = new short[getActionCount()];
        for (int i = 0; i < counts.length; ++i) {
            counts[i] = (short) this.frames[i].length;
        }
        return counts;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    /** Steps one frame; at the end it wraps when loop is set and stays on the last frame otherwise. */
    public final void advance(boolean loop) {
        int count = getFrameCount();
        // With 4 frames: frame 3 goes to 0 when looping and stays 3 otherwise. With no frames,
        // loop sets 0.
        if (this.frame < count - 1) {
            ++this.frame;
        } else if (loop) {
            this.frame = 0;
        }
    }

    /** {dx, dy, w, h} of a frame's picture, relative; a new array each call. */
    public final short[] getFrameBox(int action, int frame) {
        short[] f = getFrameData(action, frame);
        if (f == null) {
            return new short[4];
        }
        Image image = f[0] >= 0 && f[0] < this.pics.length ? this.pics[f[0]] : null;
        return new short[] { f[1], f[2], (short) (image == null ? 0 : image.getWidth()), (short) (image == null ? 0 : image.getHeight()) };
    }

    private short[] getFrameData(int action, int frame) {
        if (this.frames == null || action < 0 || action >= this.frames.length || this.frames[action].length == 0) {
            return null;
        }
        // A frame past the end reads as the last frame; a negative frame reads as the first.
        if (frame >= this.frames[action].length) {
            frame = this.frames[action].length - 1;
        }
        return this.frames[action][frame < 0 ? 0 : frame];
    }

    /** The current frame's bounds, relative to the position; a new array each call. */
    public final short[] getBounds() {
        return getFrameBox(this.action, this.frame);
    }

    /** The boxes of the given type, absolute, as flat groups of four; null when there are none. */
    public final short[] getBoxFor(int action, int frame, int type) {
        return boxesOf(action, frame, this.x, this.y, type, false);
    }

    /**
     * The body boxes moved to (x, y), mirrored when flip is set; with a unit above 1 each box is
     * widened to whole cells of that size.
     */
    public final short[] getCollisionBoxes(int action, int frame, int x, int y, int unit, boolean flip) {
        short[] result = boxesOf(action, frame, x, y, 1, flip);
        for (int i = 0; unit > 1 && result != null && i < result.length; i += 4) {
            // Unit 8, box x -3, w 10: left becomes -8. The right edge 7 rounds up to 8, so w
            // becomes 16.
            int left = floorTo(result[i], unit);
            int top = floorTo(result[i + 1], unit);
            result[i + 2] = (short) (floorTo(result[i] + result[i + 2] + unit - 1, unit) - left);
            result[i + 3] = (short) (floorTo(result[i + 1] + result[i + 3] + unit - 1, unit) - top);
            result[i] = (short) left;
            result[i + 1] = (short) top;
        }
        return result;
    }

    private static int floorTo(int value, int unit) {
        // Rounds toward negative infinity, because Java's division truncates toward zero: -3 with
        // unit 8 gives -8, not 0.
        return value >= 0 ? value / unit * unit : -((-value + unit - 1) / unit * unit);
    }

    private short[] boxesOf(int action, int frame, int x, int y, int type, boolean flip) {
        if (this.boxes == null || action < 0 || action >= this.boxes.length || this.boxes[action].length == 0) {
            return null;
        }
        // The frame is clamped into range here, as in getFrameData.
        short[] list = this.boxes[action][Math.min(Math.max(frame, 0), this.boxes[action].length - 1)];
        short[] result = null;
        for (int b = 0; b < list.length; b += 5) {
            if (list[b] == type) {
                // Mirrors about x: a box from 2 to 7 becomes -7 to -2.
                int bx = flip ? -list[b + 1] - list[b + 3] : list[b + 1];
                result = ArrayUtil.append(result, (short) (x + bx));
                result = ArrayUtil.append(result, (short) (y + list[b + 2]));
                result = ArrayUtil.append(result, list[b + 3]);
                result = ArrayUtil.append(result, list[b + 4]);
            }
        }
        return result;
    }

    public final void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip) {
        short[] f = getFrameData(action, frame);
        if (f == null || f[0] < 0 || f[0] >= this.pics.length) {
            return;
        }
        Image image = this.drawMode == 2 && this.highlightBuffer != null ? this.highlightBuffer[f[0]] : this.pics[f[0]];
        if (image == null) {
            return;
        }
        if (flip) {
            // Transform 2 mirrors the picture horizontally. The offset dx is mirrored about x too,
            // matching the flipped boxes.
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x - f[1] - image.getWidth(), y + f[2], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, x + f[1], y + f[2], Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Builds see-through copies of the pictures with the given alpha (0..255). */
    public final void createHighlight(int alpha, int mode) {
        this.highlightBuffer = new Image[this.pics == null ? 0 : this.pics.length];
        for (int i = 0; i < this.highlightBuffer.length; ++i) {
            Image image = this.pics[i];
            if (image != null) {
                int[] rgb = new int[image.getWidth() * image.getHeight()];
                image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                for (int p = 0; p < rgb.length; ++p) {
                    // Fully transparent pixels stay transparent; every other pixel takes the given
                    // alpha in place of its own.
                    if ((rgb[p] >>> 24) != 0) {
                        rgb[p] = (alpha << 24) | (rgb[p] & 0xFFFFFF);
                    }
                }
                this.highlightBuffer[i] = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
            }
        }
    }

    public final void paint(Graphics g) {
        drawFrame(g, this.action, this.frame, this.x, this.y, false);
    }

    public final void paintAt(Graphics g, int x, int y) {
        drawFrame(g, this.action, this.frame, x, y, false);
    }

    /** The frame drawn see-through, so an actor behind the front layer still shows. */
    public final void paintOverlay(Graphics g) {
        // Built once, on the first overlay, with alpha 80.
        if (this.highlightBuffer == null) {
            createHighlight(80, 2);
        }
        // The old mode is restored, so ordinary paints after the overlay stay opaque.
        byte mode = this.drawMode;
        this.drawMode = 2;
        paint(g);
        this.drawMode = mode;
    }

    /** Debug view: the frame bounds and every box. */
    public final void paintBounds(Graphics g) {
        short[] b = getBounds();
        g.setColor(0x00FF00);
        // getBounds never returns null; with no frame data it gives an all-zero box.
        g.drawRect(this.x + b[0], this.y + b[1], b[2], b[3]);
        short[] list = this.boxes == null || this.boxes.length == 0 || this.boxes[this.action].length == 0 ? null : this.boxes[this.action][Math.min(this.frame, this.boxes[this.action].length - 1)];
        for (int i = 0; list != null && i < list.length; i += 5) {
            // Blue for body boxes, yellow for type 2, red for any other type.
            g.setColor(list[i] == 1 ? 0x0000FF : list[i] == 2 ? 0xFFFF00 : 0xFF0000);
            g.drawRect(this.x + list[i + 1], this.y + list[i + 2], list[i + 3], list[i + 4]);
        }
    }
}
