import javax.microedition.lcdui.Graphics;

/**
 * Paints one layer of a LayeredScreen.
 */
interface Painter {
    /**
     * Each painter draws its whole layer. LayeredScreen calls them in array order.
     */
    void paint(Graphics graphics);
}
