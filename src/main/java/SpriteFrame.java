import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents one drawable frame: either a still image (kind 0) or an animation (kind 1). Each kind
 * has optional hit boxes stored as flat x, y, width, height quadruples relative to the draw point.
 * draw paints the frame. In mode 0 with useGlassMirror set, it also redraws visible pending actors
 * reflected about the draw point's y, clipped to each hit box. getHitBoxes turns the relative
 * boxes into absolute ones, and drawHitBoxes outlines them in red. Two static helpers measure a
 * string and draw it wrapped, scrolled and cut at a bottom limit.
 */
public class SpriteFrame
{
    public SpriteFrame(final Image image, final short[] hitBoxes) {
        this.kind = 0;
        this.image = image;
        this.hitBoxes = hitBoxes;
        if (this.image != null) {
            // Bounds are relative to the draw point: centred horizontally with the bottom at the
            // point. A 20x30 image gives {-10, -30, 20, 30}, matching the anchor used in draw.
            this.bounds = new short[] { (short)(-this.image.getWidth() / 2), (short)(-this.image.getHeight()), (short)this.image.getWidth(), (short)this.image.getHeight() };
        }
    }
    public SpriteFrame(final AnimationLoader sprite, final short[] hitBoxes) {
        this.kind = 1;
        this.sprite = sprite;
        if (this.sprite != null) {
            this.bounds = this.sprite.getBounds();
        }
        this.hitBoxes = hitBoxes;
    }
    public final void draw(final Graphics graphics, final int n, final int n2) {
        switch (this.kind) {
            case 0: {
                if (this.image != null) {
                    // Anchor 33 is BOTTOM|HCENTER, the same placement the bounds describe.
                    graphics.drawImage(this.image, n, n2, 33);
                    break;
                }
                break;
            }
            case 1: {
                if (this.sprite != null) {
                    this.sprite.x = (short)n;
                    this.sprite.y = (short)n2;
                    this.sprite.paint(graphics);
                    if (Scene.instance.pendingActors != null && Game.mode == 0 && AppFlags.useGlassMirror) {
                        final short[] array;
                        if ((array = this.getHitBoxes(n, n2, Scene.unitSize)) != null) {
                            Actor[] pendingActors = null;
                            // With more than one actor, a copy is made and handed to
                            // setPendingActors, and the loop walks that copy. A single actor is
                            // walked in place.
                            if (Scene.instance.pendingActors.length > 1) {
                                pendingActors = new Actor[Scene.instance.pendingActors.length];
                                for (int i = 0; i < Scene.instance.pendingActors.length; ++i) {
                                    pendingActors[i] = Scene.instance.pendingActors[i];
                                }
                                Scene.instance.setPendingActors(pendingActors);
                            }
                            else {
                                pendingActors = Scene.instance.pendingActors;
                            }
                            // redraw actors that overlap this frame's hit boxes, clipped to each box
                            for (int n3 = 0; n3 < pendingActors.length; ++n3) {
                                final Actor actor;
                                if ((actor = pendingActors[n3]).visible) {
                                    final int x = actor.posX;
                                    // Reflects the actor's y about the frame's y. With n2 100 and
                                    // posY 90 the mirrored y is 110.
                                    final int n4 = n2 * 2 - actor.posY;
                                    final int remapId = Scene.remapId(actor.sprite.getAction());
                                    final short[] collisionRect = actor.sprite.getBounds();
                                    // Stepping by 4 and stopping at length - 3 visits only
                                    // complete quadruples.
                                    for (int j = 0; j < array.length - 3; j += 4) {
                                        if (ArrayUtil.intersects(array[j], array[j + 1], array[j + 2], array[j + 3], x + collisionRect[0], n4 + collisionRect[1], collisionRect[2], collisionRect[3])) {
                                            // The clip is saved here and restored after the
                                            // mirrored draw, so later drawing is not confined to
                                            // the box.
                                            final int clipX = graphics.getClipX();
                                            final int clipY = graphics.getClipY();
                                            final int clipWidth = graphics.getClipWidth();
                                            final int clipHeight = graphics.getClipHeight();
                                            graphics.setClip(array[j], array[j + 1], array[j + 2], array[j + 3]);
                                            // The highlight buffer is created on first use only.
                                            // Draw mode 2 applies just to this draw and is reset
                                            // to 0 right after.
                                            if (AppFlags.useAlphaMirror) {
                                                if (actor.sprite.highlightBuffer == null) {
                                                    actor.sprite.createHighlight(80, 2);
                                                }
                                                actor.sprite.drawMode = 2;
                                            }
                                            int frame = actor.sprite.getFrame();
                                            // The remapped action may have fewer frames than the
                                            // current one, so the frame index is clamped to its
                                            // last frame.
                                            if (frame > actor.sprite.getFrameCount(remapId) - 1) {
                                                frame = actor.sprite.getFrameCount(remapId) - 1;
                                            }
                                            actor.sprite.drawFrame(graphics, remapId, frame, x, n4, false);
                                            actor.sprite.drawMode = 0;
                                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
    public final void drawHitBoxes(final Graphics graphics, final int n, final int n2) {
        graphics.setColor(16711680);
        switch (this.kind) {
            case 0: {
                for (int n3 = 0; this.hitBoxes != null && n3 < this.hitBoxes.length; n3 += 4) {
                    graphics.drawRect(n + this.hitBoxes[n3], n2 + this.hitBoxes[n3 + 1], this.hitBoxes[n3 + 2], this.hitBoxes[n3 + 3]);
                }
                break;
            }
            case 1: {
                if (this.hitBoxes != null) {
                    // For animations, the stored boxes are drawn when present; the sprite's own
                    // bounds are drawn only when there are none.
                    for (int n4 = 0; this.hitBoxes != null && n4 < this.hitBoxes.length; n4 += 4) {
                        graphics.drawRect(n + this.hitBoxes[n4], n2 + this.hitBoxes[n4 + 1], this.hitBoxes[n4 + 2], this.hitBoxes[n4 + 3]);
                    }
                    break;
                }
                if (this.sprite != null) {
                    this.sprite.x = (short)n;
                    this.sprite.y = (short)n2;
                    this.sprite.paintBounds(graphics);
                    break;
                }
                break;
            }
        }
    }
    /**
     * Kinds other than 0 and 1 return null. Otherwise the code below the switch runs for both
     * kinds. With hit boxes and n3 of 0 or 1, it returns a shifted copy; otherwise it asks the
     * sprite, if set, for collision boxes using n3. For kind 0 without a sprite and another n3,
     * the copy made in the switch is returned.
     */
    public final short[] getHitBoxes(final int n, final int n2, final int n3) {
        short[] array = null;
        switch (this.kind) {
            case 0: {
                if (this.image != null && this.hitBoxes != null) {
                    array = new short[this.hitBoxes.length];
                    System.arraycopy(this.hitBoxes, 0, array, 0, this.hitBoxes.length);
                    for (int i = 0; i < array.length; i += 4) {
                        // Only x and y are shifted and widths stay, e.g. {-5, -20, 10, 20} at
                        // (100, 200) becomes {95, 180, 10, 20}. The stored array is untouched
                        // because it works on a copy.
                        array[i] += (short)n;
                        array[i + 1] += (short)n2;
                    }
                    break;
                }
                break;
            }
            case 1: {
                break;
            }
            default: {
                return array;
            }
        }
        if (this.hitBoxes != null && (n3 == 1 || n3 == 0)) {
            array = new short[this.hitBoxes.length];
            System.arraycopy(this.hitBoxes, 0, array, 0, this.hitBoxes.length);
            for (int j = 0; j < array.length; j += 4) {
                array[j] += (short)n;
                array[j + 1] += (short)n2;
            }
        }
        else if (this.sprite != null) {
            array = this.sprite.getCollisionBoxes(0, 0, n, n2, n3, false);
        }
        return array;
    }
    public SpriteFrame() {
    }
    public byte kind;
    private Image image;
    public AnimationLoader sprite;
    private short[] hitBoxes;
    public short[] bounds;
    /**
     * Sums each character's width, which is the same per-character measure drawWrappedText uses.
     */
    public static int measureWidth(final String s, final Font font) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            n += font.charWidth(s.charAt(i));
        }
        return n;
    }
    // Returns the final y position and the number of lines that fell below bottom
    public static int[] drawWrappedText(final Graphics graphics, String substring, final Font font, final int width, final int bottom, final int firstLine, final int n4, int y, final int n6) {
        int lineIndex = 0;
        int overflowLines = 0;
        while (true) {
            int lineWidth = 0;
            int lineEnd = 0;
            // An empty string never enters the loop, so lineEnd stays 0 and the call returns at
            // once.
            for (int i = 0; i < substring.length(); ++i) {
                final char char1 = substring.charAt(i);
                if (char1 == '\n') {
                    lineEnd = i + 1;
                    break;
                }
                // A line ends at a newline, which is dropped, or just before the character that
                // would pass the width.
                if ((lineWidth += font.charWidth(char1)) > width) {
                    // If the very first character is already wider than width, lineEnd stays 0 and
                    // the whole rest is handled as the last line.
                    lineEnd = i;
                    break;
                }
            }
            // No break found means the rest fits on one line and is the last line, drawn like the
            // others only when it is not scrolled off and lies above bottom.
            if (lineEnd == 0) {
                if (lineIndex >= firstLine && y < bottom) {
                    graphics.drawString(substring, 5, y, 0);
                }
                return new int[] { y, overflowLines };
            }
            String s;
            if (substring.charAt(lineEnd - 1) == '\n') {
                s = substring.substring(0, lineEnd - 1);
            }
            else {
                s = substring.substring(0, lineEnd);
            }
            // Lines before firstLine are skipped as scrolled off; every line is measured, but only
            // those above bottom are drawn.
            if (lineIndex >= firstLine && y < bottom) {
                graphics.drawString(s, 5, y, 0);
                y += font.getHeight() + 5;
            }
            // Counts each line processed once y has reached bottom, including the line that pushed
            // it there. With bottom 100, y 90 and a 12-pixel font, y becomes 107 and this line
            // counts as 1.
            if (y >= bottom) {
                ++overflowLines;
            }
            ++lineIndex;
            // For a newline break, lineEnd is past the newline, so the next line starts after it.
            substring = substring.substring(lineEnd, substring.length());
        }
    }
}
