/*
 * Plays a sequence of splash items from ResourceTable, either images or .av animations, one at a
 * time over a background colour. Each item loads on its first paint. It is then shown for its
 * duration, which for images counts from the first draw and for animations from reaching the last
 * frame. advance then moves to the next item. After the last item, advance calls showMusicPrompt.
 * paint relies on ResourceTable.paths having been set before construction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    private byte index; // 当前显示的序号

    private String[] paths;
    private short[] durations;
    private int[] colors;
    private Image image;
    private boolean[] prepared;
    private AnimationLoader animation;
    private boolean timing;
    /**
     * A value of 0 means the item was not recognised, and paint skips it.
     */
    private byte[] kinds; // 每项的类型：1为图片，2为动画
    private long slideStart;

    public MenuScreen() {
        // paths, kinds and prepared are created only when ResourceTable.paths exists.
        if (ResourceTable.paths != null) {
            this.paths = ResourceTable.paths;
            this.durations = ResourceTable.durations;
            this.colors = ResourceTable.colors;
            this.kinds = new byte[this.paths.length];
        }

        if (this.paths != null) {
            this.prepared = new boolean[this.paths.length];
        }
    }

    public final void paint(Graphics graphics) {
        // 清屏
        graphics.setColor(0);
        if (this.colors != null) {
            // When colors is present, it must have an entry for every item index.
            graphics.setColor(this.colors[this.index]);
        }
        graphics.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        // 首次显示时加载资源
        if (!this.prepared[this.index]) {
            // The extension test is case-insensitive, so "LOGO.PNG" is loaded as an image.
            if (this.paths[this.index].toLowerCase().endsWith(".gf") || this.paths[this.index].toLowerCase().endsWith(".png")) {
                this.image = ImageUtil.loadImage(null, this.paths[this.index], -1, true);
                this.slideStart = System.currentTimeMillis();
                this.kinds[this.index] = 1;
            } else if (this.paths[this.index].toLowerCase().endsWith(".av")) {
                this.animation = new AnimationLoader();
                this.animation.load(this.paths[this.index], "pics", -1);
                this.animation.setPosition(GameCanvas.instance.screenWidth / 2, GameCanvas.instance.screenHeight / 2);
                this.kinds[this.index] = 2;
            }

            this.prepared[this.index] = true;
        }
        // 绘制当前项
        if (this.kinds[this.index] == 1) {
            // A failed load leaves the image null, and the item is skipped at once.
            if (this.image == null) {
                advance();
                return;
            }

            graphics.drawImage(this.image, GameCanvas.instance.screenWidth / 2, GameCanvas.instance.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // timing is cleared by advance, so the timer starts at the first actual draw and load
            // time is not counted.
            if (!timing) {
                this.slideStart = System.currentTimeMillis();
                timing = true;
            } else if (System.currentTimeMillis() - this.slideStart >= durations[this.index]) {
                advance();
            }
        } else if (this.kinds[this.index] == 2) {
            if (this.animation == null) {
                advance();
                return;
            }

            // 绘制动画
            this.animation.paint(graphics);
            // Animation frames step once every three canvas frames. The last frame is held for
            // durations[index] ms, counted from when getFrameCount() - 1 was reached.
            if (this.animation.getFrame() < this.animation.getFrameCount(0) - 1) {
                // 控制动画速度
                if (GameCanvas.instance.frameCounter % 3 == 0) {
                    this.animation.advance(false);
                }

                if (this.animation.getFrame() >= this.animation.getFrameCount() - 1) {
                    this.slideStart = System.currentTimeMillis();
                }
            } else {
                if (System.currentTimeMillis() - this.slideStart >= this.durations[this.index]) {
                    advance();
                }
            }

        } else {
            // 无法识别的资源直接跳过
            advance();
        }
    }

    /**
     * At the last item, index stays put and showMusicPrompt is called on each later paint that
     * reaches advance; with 3 paths, index goes 0, 1, 2, then the prompt.
     */
    private void advance() {
        if (this.index < this.paths.length - 1) {
            this.index = (byte) (this.index + 1);
            this.timing = false;
        } else {
            GameCanvas.instance.showMusicPrompt();
        }
    }
}
