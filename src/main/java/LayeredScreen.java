/*
 * Full-screen canvas that paints in two passes: first the GameCanvas it covers, then its
 * MessageBox on top. Each pass is a Painter built in the constructor around this screen, and the
 * static getters hand the two layers to other classes in the package.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas drawn as two layers: the screen it covers, then its own box over it.
 */
public abstract class LayeredScreen extends Canvas {
    private GameCanvas firstLayer;
    private MessageBox secondLayer;
    private Painter[] painters;

    protected LayeredScreen(GameCanvas firstLayer, MessageBox secondLayer) {
        setFullScreenMode(true);
        this.firstLayer = firstLayer;
        this.secondLayer = secondLayer;
        this.painters = new Painter[] { new FirstLayerPainter(this), new SecondLayerPainter(this) };
    }

    static GameCanvas getFirstLayer(LayeredScreen screen) {
        return screen.firstLayer;
    }

    static MessageBox getSecondLayer(LayeredScreen screen) {
        return screen.secondLayer;
    }

    protected void paint(Graphics g) {
        for (int i = 0; i < this.painters.length; ++i) {
            // The first painter is skipped when there is no first layer, but the box layer always
            // paints, and last, so it lies over the screen.
            if (i > 0 || this.firstLayer != null) {
                this.painters[i].paint(g);
            }
        }
    }
}
