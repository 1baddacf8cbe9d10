import javax.microedition.lcdui.Graphics;

/**
 * What LoadingBar calls back: onPaint before each bar frame once drawing is enabled, onLoaded on
 * the bar's thread, onFinished once loading is done and the bar shows 100%.
 */
public interface LoadingListener {
    void onPaint(Graphics g);

    void onLoaded();

    void onFinished();
}
