import javax.microedition.lcdui.Image;

/**
 * Picks the highlighted or the normal variant of a two-state image.
 */
public final class ImageTint {
    /**
     * Without a hover image, the normal one shows even when selected.
     */
    public static Image pick(Image normal, Image hover, boolean selected) {
        return selected && hover != null ? hover : normal;
    }
}
