import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The cache dialog over the previous screen: asks whether to delete the cache store. Yes (left
 * soft key or OK) and no (right soft key) tell the DeleteListener and return to that screen.
 */
public final class ProgressScreen extends LayeredScreen {
    private final MIDlet midlet;
    private final Displayable previous;
    private DeleteListener listener;

    public ProgressScreen(MIDlet midlet, Displayable previous, String rootName, String groupName, String indexText, String extra, int version, String question, String title, String note) {
        // The canvas is passed on only when the previous screen is a GameCanvas. A null note is
        // left out of the message.
        super(previous instanceof GameCanvas ? (GameCanvas) previous : null, new MessageBox(title + "：" + question + (note == null ? "" : note)));
        this.midlet = midlet;
        this.previous = previous;
        // Covering the canvas is no pause: it must not come back as the pause screen.
        if (previous instanceof GameCanvas) {
            ((GameCanvas) previous).suppressPause = true;
        }
    }

    public final void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }

    protected final void paint(Graphics g) {
        super.paint(g);
        g.setColor(0);
        // Dark band one line high plus 4 px, drawn behind the soft-key labels.
        g.fillRect(0, getHeight() - ArrayUtil.lineHeight - 4, getWidth(), ArrayUtil.lineHeight + 4);
        g.setColor(0xFFFFFF);
        ImageUtil.drawSoftKeys(g, "是", "否");
    }

    protected final void keyPressed(int code) {
        int key = KeyMapper.toAction(code);
        // Action 8 (OK) counts as yes, the same as the left soft key.
        if (key == KeyMapper.softLeftAction || key == 8) {
            answer(true);
        } else if (key == KeyMapper.softRightAction) {
            answer(false);
        }
    }

    protected final void pointerPressed(int x, int y) {
        // A tap on the left half answers yes and a tap on the right half answers no. On a 240 px
        // screen, x below 120 means yes.
        answer(x < getWidth() / 2);
    }

    final void answer(boolean yes) {
        // The previous screen is shown again before the listener is told, so the listener runs
        // with that screen current.
        Display.getDisplay(this.midlet).setCurrent(this.previous);
        if (this.listener != null) {
            this.listener.onDeleteDone(yes);
        }
    }
}
