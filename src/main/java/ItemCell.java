/*
 * One row of a LoadingScreen list, drawn by paint with images, icon mask and panel size borrowed
 * from the owner screen. index selects this row's entries in the GameSettings and SoundConfig
 * tables. paint layers a background, an icon frame, an outlined label, a state arrow and an
 * optional mark.
 */
import javax.microedition.lcdui.Graphics;

final class ItemCell implements Renderable {
    private final LoadingScreen owner;
    private byte kind;
    private String label;
    private byte count;
    private short index;

    public ItemCell(LoadingScreen owner, byte kind, String label, byte count, byte index) {
        this.owner = owner;
        this.kind = kind;
        this.label = label;
        this.count = count;
        this.index = (short)index;
    }

    public final String getLabel() {
        return this.label;
    }

    public final short getIndex() {
        return this.index;
    }

    public final short getKind() {
        return this.kind;
    }

    /*
     * 绘制一个条目，选中时使用高亮配色
     */
    public final void paint(Graphics g, int x, int y, boolean selected) {
        int fillColor = 2174003;
        int textColor = 7829367;
        int edgeColor = 3092783;
        int shadowColor = 7829367;
        int inset = 0;
        // When selected, the fill grows by inset on each side: 2 pixels to the left and 4 pixels
        // wider in total.
        if (selected) {
            fillColor = 12022784;
            textColor = 0xfffffe;
            edgeColor = 3284992;
            shadowColor = 3284992;
            inset = 2;
        }

        g.setColor(fillColor);
        g.fillRect(x - inset, y - 1, LoadingScreen.getPanel(this.owner).width + (inset << 1), LoadingScreen.getPanel(this.owner).height + 2);

        // 绘制图标
        ArrayUtil.drawFrame(g, IconSource.cropIcon(LoadingScreen.getIcons(this.owner), LoadingScreen.getIconMask(this.owner), GameSettings.iconIds[this.index]), LoadingScreen.getIcons(this.owner).getWidth() / 4, LoadingScreen.getIcons(this.owner).getHeight(), this.count, x + 10, y + LoadingScreen.getPanel(this.owner).height / 2, Graphics.VCENTER | Graphics.LEFT);

        // 名字
        g.setColor(0xffffff);
        // Label is centred horizontally, and its top is placed so one line of text sits in the
        // middle of the panel height.
        ImageUtil.drawOutlinedText(g, this.label, x + LoadingScreen.getPanel(this.owner).width / 2, y + (LoadingScreen.getPanel(this.owner).height - ArrayUtil.lineHeight) / 2, textColor, edgeColor, shadowColor, Graphics.HCENTER | Graphics.TOP);

        // 绘制状态箭头
        if (!SoundConfig.muted[this.index]) {
            // The arrow image holds two frames of half its width each; frame 1 is shown when
            // locked, otherwise frame 0, and no arrow is drawn for a muted index.
            ArrayUtil.drawFrame(g, LoadingScreen.getArrow(this.owner), LoadingScreen.getArrow(this.owner).getWidth() / 2, LoadingScreen.getArrow(this.owner).getHeight(), GameSettings.locked[this.index] ?1:0, x + LoadingScreen.getPanel(this.owner).width - 22, y + LoadingScreen.getPanel(this.owner).height / 2, 10);
        }

        // 展示额外信息
        if (SoundConfig.showExtra && this.kind == 4) {
            // The mark appears only for kind 4 rows with showExtra on, GameSettings enabled and
            // the row unlocked.
            if (GameSettings.isEnabled() && !GameSettings.locked[this.index]) {
                g.drawImage(LoadingScreen.getMark(this.owner), x + LoadingScreen.getPanel(this.owner).width - 22, y + LoadingScreen.getPanel(this.owner).height / 2, Graphics.VCENTER | Graphics.LEFT);
            }
        }

    }
}
