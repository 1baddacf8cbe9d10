/*
 * Base for full-screen pages. Subclasses supply paint and handleKey, while this class offers
 * layout sizes and painting helpers built from ArrayUtil.lineHeight and the size of
 * GameCanvas.instance. The owner must be set through setOwner before close can return control;
 * without an owner, close does nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A page drawn over the stage (stage menu, save and load, shop). close() hands control back to
 * the owner through ScreenOwner.resetState.
 */
public abstract class BaseScreen {
    protected ScreenOwner owner;

    public abstract void paint(Graphics g);

    public abstract void handleKey(int keyCode);

    public void setOwner(ScreenOwner owner) {
        this.owner = owner;
    }

    public void close() {
        if (this.owner != null) {
            this.owner.resetState();
        }
    }

    public int getMarginX() {
        return 8;
    }

    /**
     * With lineHeight 16, the header ends at 28, content starts at 32 and the soft-key bar is 20
     * high.
     */
    public int getHeaderBottom() {
        return ArrayUtil.lineHeight + 12;
    }

    public int getSoftKeyHeight() {
        return ArrayUtil.lineHeight + 4;
    }

    /**
     * The cast to byte holds only while lineHeight + 16 stays at or below 127.
     */
    public byte getContentTop() {
        return (byte) (getHeaderBottom() + 4);
    }

    public void paintBackground(Graphics g) {
        g.setColor(0x101010);
        g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
    }

    /** A framed panel inset by the margin; border is the frame thickness. */
    public void paintFrame(Graphics g, int border) {
        // The outer fill starts border pixels before the margin and header, so the inner fill
        // begins exactly at them. On a 240x320 screen with lineHeight 16 and border 2: outer at
        // (6, 26), 228x274; inner at (8, 28), 224x270.
        int x = getMarginX() - border;
        int y = getHeaderBottom() - border;
        int w = GameCanvas.instance.screenWidth - 2 * x;
        int h = GameCanvas.instance.screenHeight - y - getSoftKeyHeight();
        g.setColor(0x5A4A3B);
        g.fillRect(x, y, w, h);
        g.setColor(0x202020);
        g.fillRect(x + border, y + border, w - 2 * border, h - 2 * border);
    }

    public void paintTitle(Graphics g, String title) {
        g.setColor(0xFFFFFF);
        g.drawString(title, GameCanvas.instance.screenWidth / 2, 4, Graphics.HCENTER | Graphics.TOP);
    }

    /** 1: confirm only, 2: confirm and back, 3: back only. */
    public void paintSoftKeys(Graphics g, byte type) {
        // Type 3 passes null for the confirm label and type 1 null for back; any other value
        // passes both.
        ImageUtil.drawSoftKeys(g, type == 3 ? null : "确定", type == 1 ? null : "返回");
    }

    public void paintMoney(Graphics g, int money, int x, int y, int anchor) {
        g.setColor(0xFFD700);
        g.drawString("金钱:" + money, x, y, anchor);
    }

    /**
     * Filled in orange when selected, dark otherwise, then outlined through ImageUtil.strokeRect.
     */
    public void drawItemBox(Graphics g, int x, int y, int w, int h, boolean selected) {
        g.setColor(selected ? 0xB77400 : 0x212C33);
        g.fillRect(x, y, w, h);
        g.setColor(selected ? 0x322000 : 0x2F312F);
        ImageUtil.strokeRect(g, x, y, w, h);
    }
}
