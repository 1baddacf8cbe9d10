/*
 * Adapts a LayeredScreen's first layer to Painter, forwarding each paint call to that layer.
 */
import javax.microedition.lcdui.Graphics;

final class FirstLayerPainter implements Painter
{
    private final LayeredScreen owner;
    
    FirstLayerPainter(final LayeredScreen owner) {
        this.owner = owner;
    }
    
    public final void paint(final Graphics graphics) {
        LayeredScreen.getFirstLayer(this.owner).paint(graphics);
    }
}
