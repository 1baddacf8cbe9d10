/*
 * Scrollable vertical list of either Renderable rows or plain text items; rows win over texts when
 * both are set. Keys move the selected index through ImageUtil.moveSelection, and first slides so
 * the selection stays among the visibleRows shown. paint draws only that window, each row height
 * pixels tall with a 4-pixel gap after it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of text items or Renderable rows with one selected. width and height are one
 * row's size.
 */
public final class ListMenu {
    public int x;
    public int y;
    public int width;
    public int height;
    private byte type;
    private int areaHeight;
    private int visibleRows;
    private int anchor;
    private String[] texts;
    private Renderable[] rows;
    private int selected;
    /**
     * Index of the topmost visible row; moveSelection keeps it between selected - visibleRows + 1
     * and selected.
     */
    private int first;

    /** type 1: text rows; visibleRows rows of rowHeight fit in areaHeight. */
    public ListMenu(byte type, int x, int y, int width, int areaHeight, int visibleRows, int rowHeight, int anchor) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.areaHeight = areaHeight;
        this.visibleRows = visibleRows;
        this.height = rowHeight;
        this.anchor = anchor;
    }

    /**
     * New content resets both the selection and the scroll to the top.
     */
    public final void setItems(String[] texts) {
        this.texts = texts;
        this.selected = 0;
        this.first = 0;
    }

    public final void setRows(Renderable[] rows) {
        this.rows = rows;
        this.selected = 0;
        this.first = 0;
    }

    public final int getSelected() {
        return this.selected;
    }

    public final String getSelectedText() {
        // A list filled only by setRows has no texts, so this gives the empty string.
        return this.texts == null ? "" : this.texts[this.selected];
    }

    private int count() {
        return this.rows != null ? this.rows.length : this.texts == null ? 0 : this.texts.length;
    }

    public final void moveSelection(int keyCode, boolean wrap) {
        // Example with 5 items and wrap set: down from index 4 gives 0. With visibleRows 3, moving
        // to index 5 while first is 2 sets first to 3, so rows 3 to 5 show.
        this.selected = ImageUtil.moveSelection(this.selected, 0, count() - 1, keyCode, wrap);
        if (this.selected < this.first) {
            this.first = this.selected;
        } else if (this.selected >= this.first + this.visibleRows) {
            this.first = this.selected - this.visibleRows + 1;
        }
    }

    /**
     * Sets the index without scrolling, so the row may lie outside the visible window until the
     * next moveSelection.
     */
    public final void select(int index) {
        this.selected = index;
    }

    public final void paint(Graphics g) {
        for (int i = this.first; i < count() && i < this.first + this.visibleRows; ++i) {
            // Example: with height 20, the third visible row starts 48 pixels below y.
            int ry = this.y + (i - this.first) * (this.height + 4);
            if (this.rows != null) {
                this.rows[i].paint(g, this.x, ry, i == this.selected);
            } else {
                g.setColor(i == this.selected ? 0xB77400 : 0x212C33);
                g.fillRect(this.x, ry, this.width, this.height);
                g.setColor(i == this.selected ? 0xFFFFFF : 0xAAAAAA);
                // The text is centred across the row and set vertically in its middle using
                // ArrayUtil.lineHeight.
                g.drawString(this.texts[i], this.x + this.width / 2, ry + (this.height - ArrayUtil.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
