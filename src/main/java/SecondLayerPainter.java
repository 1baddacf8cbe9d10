/*
 * Adapts a LayeredScreen's second layer to Painter, forwarding each paint call to that layer.
 */
import javax.microedition.lcdui.Graphics;

final class SecondLayerPainter implements Painter
{
    private final LayeredScreen owner;
    
    SecondLayerPainter(final LayeredScreen owner) {
        this.owner = owner;
    }
    
    public final void paint(final Graphics graphics) {
        LayeredScreen.getSecondLayer(this.owner).paint(graphics);
    }
}
