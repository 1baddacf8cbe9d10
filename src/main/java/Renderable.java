import javax.microedition.lcdui.Graphics;

/**
 * A row that a ListMenu draws.
 */
public interface Renderable {
    /**
     * x and y place the row. selected marks the highlighted row.
     */
    void paint(Graphics g, int x, int y, boolean selected);
}
