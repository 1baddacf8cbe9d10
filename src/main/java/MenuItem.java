import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one labelled menu row as a filled box with several nested outlines. It adds end images at
 * both ends and, when selected, animated end caps that step every other frame. The constructor
 * loads the images and animations, then narrows the box by an inset on each side taken from half
 * the background width minus 9. paint draws the box with colours chosen by the selected flag, then
 * the centred label.
 */
final class MenuItem
{
    public MenuItem(final String label, final int x, final int y, final int width, final int height) {
        this.normalBackground = ImageUtil.loadImage(this.normalBackground, "/sys/ui_item_bg_s.png", 2, true);
        this.hoverBackground = ImageUtil.loadImage(this.hoverBackground, "/sys/ui_item_bg_h.png", 2, true);
        this.leftCap = ImageUtil.loadAnimation(this.leftCap, "/sys/ui_item_l.av", 2, true);
        this.rightCap = ImageUtil.loadAnimation(this.rightCap, "/sys/ui_item_r.av", 2, true);
        // A missing background gives halfWidth 9 and so no inset. A 40-pixel background gives 20:
        // posX becomes x + 11 and the width shrinks by 22.
        int halfWidth;
        if (this.normalBackground != null) {
            halfWidth = this.normalBackground.getWidth() / 2;
        }
        else {
            halfWidth = 9;
        }
        this.label = label;
        this.posX = (short)(x + halfWidth - 9);
        this.posY = (short)y;
        // Shifting left by one doubles the inset so both sides lose it.
        this.itemWidth = (short)(width - (halfWidth - 9 << 1));
        this.itemHeight = (short)height;
    }
    public final void paint(final Graphics graphics, final boolean selected) {
        graphics.setColor(328960);
        graphics.fillRect(this.posX, this.posY, this.itemWidth, this.itemHeight);
        graphics.setColor(selected ? 84855 : 2174003);
        // The coloured fill is 2 pixels shorter than the dark fill, leaving a dark strip along the
        // bottom.
        graphics.fillRect(this.posX, this.posY, this.itemWidth, this.itemHeight - 2);
        graphics.setColor(2104861);
        // Outlines go from inner to outer, and later ones overdraw earlier ones where they
        // overlap.
        ImageUtil.strokeRect(graphics, this.posX + 3, this.posY + 3, this.itemWidth - 6, this.itemHeight - 8);
        graphics.setColor(2103312);
        ImageUtil.strokeRect(graphics, this.posX + 2, this.posY + 2, this.itemWidth - 4, this.itemHeight - 6);
        graphics.setColor(selected ? 159150 : 78931);
        ImageUtil.strokeRect(graphics, this.posX + 1, this.posY + 1, this.itemWidth - 2, this.itemHeight - 5);
        graphics.setColor(3878695);
        ImageUtil.strokeRect(graphics, this.posX + 1, this.posY + 1, this.itemWidth - 2, this.itemHeight - 4);
        graphics.setColor(5195067);
        ImageUtil.strokeRect(graphics, this.posX, this.posY, this.itemWidth, this.itemHeight - 2);
        if (this.normalBackground != null && this.hoverBackground != null) {
            // The background image is treated as two frames each half its width. Frame 0 is drawn
            // at the left end (posX + 9) and frame 1 at the right end (posX + itemWidth - 9).
            ArrayUtil.drawFrame(graphics, ImageTint.pick(this.normalBackground, this.hoverBackground, selected), this.normalBackground.getWidth() / 2, this.normalBackground.getHeight(), 0, this.posX + 9, this.posY, 24);
            ArrayUtil.drawFrame(graphics, ImageTint.pick(this.normalBackground, this.hoverBackground, selected), this.normalBackground.getWidth() / 2, this.normalBackground.getHeight(), 1, this.posX + this.itemWidth - 9, this.posY, 20);
        }
        if (selected) {
            this.leftCap.paintAt(graphics, this.posX + 9, this.posY);
            this.rightCap.paintAt(graphics, this.posX + this.itemWidth - 9, this.posY);
            // Caps advance only on even frame counts, so they animate at half the frame rate.
            if (GameCanvas.instance.frameCounter % 2 == 0) {
                this.leftCap.advance(true);
                this.rightCap.advance(true);
            }
        }
        graphics.setColor(selected ? 16777215 : 11184810);
        // Anchor 17 is TOP|HCENTER, so the label is centred horizontally. Its top is set so a line
        // of ArrayUtil.lineHeight sits in the middle of the row.
        graphics.drawString(this.label, this.posX + this.itemWidth / 2, this.posY + (this.itemHeight - ArrayUtil.lineHeight) / 2, 17);
    }
    private Image normalBackground;
    private Image hoverBackground;
    private AnimationLoader leftCap;
    private AnimationLoader rightCap;
    private String label;
    private short posX;
    private short posY;
    private short itemWidth;
    private short itemHeight;
}
