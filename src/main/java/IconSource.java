import javax.microedition.lcdui.Image;

/**
 * Cuts one icon out of the title menu's icon strip (four icons side by side) and applies the
 * strip's mask so the icon's background is see-through.
 */
public final class IconSource {
    public static Image cropIcon(Image icons, Image mask, int iconId) {
        int w = icons.getWidth() / 4;
        int h = icons.getHeight();
        // A negative id falls back to the first icon, and ids past 3 wrap, so id 5 picks the
        // second icon.
        int index = iconId < 0 ? 0 : iconId % 4;
        int[] rgb = new int[w * h];
        icons.getRGB(rgb, 0, w, index * w, 0, w, h);
        if (mask != null) {
            int[] alpha = new int[w * h];
            // The mask's x is clamped so that a mask narrower than the strip is still read inside
            // its width.
            mask.getRGB(alpha, 0, w, Math.min(index * w, mask.getWidth() - w), 0, w, h);
            for (int i = 0; i < rgb.length; ++i) {
                // Black in the mask is see-through.
                if ((alpha[i] & 0xFFFFFF) == 0) {
                    // This keeps the colour but sets alpha to 0. The image below is built with
                    // alpha honoured.
                    rgb[i] &= 0xFFFFFF;
                }
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
