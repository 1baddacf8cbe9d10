/*
 * Runs a listener's loading work on a background thread and draws a percentage bar while it waits.
 * Each paint call moves shownProgress one step toward progress. It then draws the listener's
 * screen or a black fill, then mode text or a tip with an animation, then the bar. run calls
 * onLoaded and then sets loaded. Once loaded is set and shownProgress reaches 100, paint calls
 * onFinished on every call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 读取资源，以进度条形式展示。
 */
public final class LoadingBar implements Runnable {

    // 为true时先回调监听者绘制
    private boolean active;
    // 目标进度
    private byte progress;
    // 屏幕上显示的读取进度
    private byte shownProgress;
    // 读取是否完成
    private boolean loaded;

    // 读取过程中要回调的监听者
    private LoadingListener listener;

    // 模式为0时展示的文本
    private String tip;

    // 如果为1时要绘制的tip信息
    private String[] tipMsg;

    // 如果为1时要绘制的tip动画
    private AnimationLoader tipAvatar;
    /**
     * Mode 0 draws tip text, and mode 1 draws tip lines and an animation; other values draw only
     * the bar.
     */
    private byte mode;

    /**
     * mode为0时显示文本，为1时显示提示和动画
     */
    public LoadingBar(LoadingListener listener, byte mode) {
        this.listener = listener;
        this.mode = mode;
        if (this.mode == 0) {
            // Starts as an empty string so that paint can draw it before any setProgressText call.
            tip = "";
        } else if (this.mode == 1) {
            // 加载动画
            this.tipAvatar = ImageUtil.loadAnimation(null, "/role/player.av", 1, true);
            this.tipAvatar.setAction((byte) 7);
            this.tipAvatar.setPosition(GameCanvas.instance.screenWidth / 2, GameCanvas.instance.screenHeight / 2);
            // 加载tips信息
            String str = ArrayUtil.readText("/data/tip.txt");
            // 多个tips：tip1,tip2....
            String[] strings = ArrayUtil.splitBetween(str, "tip:", "tipEnd", "\r\n");
            if (strings != null) {
                // Picks one tip by a random index and wraps it to the screen width minus 10; when
                // no tips are found, tipMsg stays null and paint draws no tip text.
                this.tipMsg = ArrayUtil.wrapText(strings[ImageUtil.randomInt(0, strings.length - 1)], GameCanvas.instance.screenWidth - 10);
            } else {
                System.out.println("tip is null!");
            }
        }
    }

    public final void start() {
        new Thread(this).start();
    }

    // 进度条绘制逻辑
    public final void paint(Graphics graphics) {
        // 设置进度
        if (shownProgress < progress) {
            // Climbs one percent per paint, so a jump from 20 to 60 takes 40 paint calls to show.
            shownProgress = (byte) (shownProgress + 1);
        }
        if (active) {
            listener.onPaint(graphics);
        } else {
            // 整个屏幕绘制黑色
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        }

        if (mode == 0) {
            // 直接居中绘制一个字符串
            graphics.setColor(16765232);
            graphics.drawString(tip, GameCanvas.instance.screenWidth / 2, GameCanvas.instance.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (mode == 1) {
            // 显示一些tips和动画
            if (tipMsg != null) {
                int w;
                int anchor;
                // A single line is centred; several lines are left-aligned at x 5, starting at y 5
                // and stepping down by lineHeight.
                if (tipMsg.length < 2) {
                    // 中对齐
                    w = GameCanvas.instance.screenWidth / 2;
                    anchor = Graphics.HCENTER | Graphics.TOP;
                } else {
                    // 左对齐
                    w = 5;
                    anchor = Graphics.LEFT | Graphics.TOP;
                }

                graphics.setColor(0xfa7c39);
                for (int i = 0; i < tipMsg.length; ++i) {
                    // 绘制每行
                    graphics.drawString(tipMsg[i], w, 5 + ArrayUtil.lineHeight * i, anchor);
                }
            }

            // 绘制一个白色椭圆
            graphics.setColor(0xffffff);
            // Draws a 100 by 40 ellipse centred on the animation's position, painted before the
            // animation.
            graphics.fillArc(this.tipAvatar.x - 50, this.tipAvatar.y - 20, 100, 40, 0, 360);

            // 每次loading绘制动画并前进一帧
            this.tipAvatar.paint(graphics);
            this.tipAvatar.advance(true);
        }

        //绘制进度
        graphics.setColor(0x363636);
        // The bar band is one line tall and sits two line heights above the bottom; on a 240-wide
        // screen at 50%, the fill is 120 wide.
        graphics.fillRect(0, GameCanvas.instance.screenHeight - (ArrayUtil.lineHeight << 1), GameCanvas.instance.screenWidth, ArrayUtil.lineHeight);
        graphics.setColor(0xe63b3b);
        graphics.drawString(shownProgress + "%", GameCanvas.instance.screenWidth / 2, (GameCanvas.instance.screenHeight - (ArrayUtil.lineHeight << 1)), Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, GameCanvas.instance.screenHeight - (ArrayUtil.lineHeight << 1), GameCanvas.instance.screenWidth * shownProgress / 100, ArrayUtil.lineHeight);
        graphics.setColor(0xab0000);
        ImageUtil.fillRect(graphics, 0, GameCanvas.instance.screenHeight - (ArrayUtil.lineHeight << 1), GameCanvas.instance.screenWidth * shownProgress / 100, ArrayUtil.lineHeight);
        // The percentage is drawn again after the fill so the text shows on top of it.
        graphics.drawString(shownProgress + "%", GameCanvas.instance.screenWidth / 2, (GameCanvas.instance.screenHeight - (ArrayUtil.lineHeight << 1)), Graphics.HCENTER | Graphics.TOP);
        ImageUtil.flush(graphics);

        // 如果读取资源完成，且进度到达100%，则执行读取结束时方法回调
        if (loaded && shownProgress >= 100) {
            listener.onFinished();
        }
    }

    // 后台线程：稍作等待后执行加载，完成后做标记
    @Override
    public final void run() {
        try {
            // Waits 50 ms before onLoaded; an interrupt only prints its trace, and loading still
            // goes on.
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        listener.onLoaded();
        loaded = true;
    }

    /**
     * 设置进度
     */
    public final void setProgress(int progress) {
        // Jumps the display to the previous target before setting the new one: with progress 40
        // and shown 30, setProgress(70) shows 40 and then climbs to 70. Values above 127 wrap once
        // cast to byte.
        this.shownProgress = this.progress;
        this.progress = (byte) progress;
    }

    // 设置进度，同时设置绘制文本
    public final void setProgressText(int progress, String tip) {
        setProgress(progress);
        this.tip = tip;
    }

    // 开启绘制前的监听者回调
    public final void enableDrawing() {
        // Once set, paint draws the listener's screen under the bar instead of clearing to black.
        this.active = true;
    }

}
