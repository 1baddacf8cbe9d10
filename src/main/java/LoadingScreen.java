/*
 * Title menu screen. init loads the menu images and /data/menu.txt, fills the shared locked and
 * muted tables, builds an ItemCell per config row and shows them in a ListMenu sized to the
 * screen, then starts the menu music and, once per run, verification. Keys and taps pass the
 * selected cell to choose, which refuses a locked row with a dialog or starts a game mode, opens
 * the save-load page, asks to clear the cache or exits. While that page is set it takes all
 * drawing and keys, until resetState drops it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title menu (GameCanvas state 4). Its rows come from /data/menu.txt: label, kind (1 story, 2
 * load, 3 racing, 4 regular, 5 clear cache, 6 exit), icon id, lock and muted flag.
 */
public final class LoadingScreen implements Listener, ScreenOwner {
    /**
     * Static, so verification runs only the first time any menu is built, not on each return to
     * the menu.
     */
    private static boolean verified;
    private ListMenu panel;
    private ItemCell[] cells;
    private Image icons;
    private Image iconMask;
    private Image arrow;
    private Image mark;
    private BaseScreen page;

    public final void init() {
        // Cached, so a rebuilt menu reuses them; the icon strip may be null, which the row-height
        // step allows for.
        this.icons = ImageUtil.loadImage(null, "/sys/menu_icons.png", -1, true);
        this.iconMask = ImageUtil.loadImage(null, "/sys/menu_mask.png", -1, true);
        this.arrow = ImageUtil.loadImage(null, "/sys/menu_arrow.png", -1, true);
        this.mark = ImageUtil.loadImage(null, "/sys/menu_mark.png", -1, true);
        String t = ArrayUtil.readText("/data/menu.txt");
        String[] labels = ArrayUtil.readStrings(t, "labels");
        short[] kinds = ArrayUtil.readShorts(t, "kinds");
        GameSettings.iconIds = ArrayUtil.readShorts(t, "iconIds");
        short[] locks = ArrayUtil.readShorts(t, "locked");
        short[] mutes = ArrayUtil.readShorts(t, "muted");
        // Indexed by the row's place in menu.txt, not in cells, since skipped rows keep their
        // slot. kinds, locks and mutes need at least labels.length entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        GameSettings.locked = new boolean[labels.length];
        SoundConfig.muted = new boolean[labels.length];
        this.cells = null;
        for (int i = 0; i < labels.length; ++i) {
            GameSettings.locked[i] = locks[i] == 1;
            SoundConfig.muted[i] = mutes[i] == 1;
            // The cache item shows only when the config caches a group.
            if (kinds[i] == 5 && AppFlags.allowNoCache) {
                continue;
            }
            // The config index i goes into the cell; choose looks the lock up by cell.getIndex().
            ItemCell cell = new ItemCell(this, (byte) kinds[i], labels[i], (byte) 0, (byte) i);
            // The array grows by one for each kept row, keeping the earlier cells in order.
            ItemCell[] grown = new ItemCell[this.cells == null ? 1 : this.cells.length + 1];
            if (this.cells != null) {
                System.arraycopy(this.cells, 0, grown, 0, this.cells.length);
            }
            grown[grown.length - 1] = cell;
            this.cells = grown;
        }
        int w = GameCanvas.instance.screenWidth - 40;
        // Row height fits a text line with 8 pixels spare and an icon with 4; e.g. lineHeight 16
        // and icons 30 high give 34.
        int h = Math.max(ArrayUtil.lineHeight + 8, this.icons == null ? 0 : this.icons.getHeight() + 4);
        // How many rows of h plus a 4-pixel gap fit in the screen less 20 pixels above and below;
        // e.g. screen height 320 and h 34 give 280 / 38 = 7.
        int rows = (GameCanvas.instance.screenHeight - 40) / (h + 4);
        this.panel = new ListMenu((byte) 2, 20, 20, w, 0, rows, h, Graphics.TOP | Graphics.LEFT);
        this.panel.setRows(this.cells);
        // The track for audio id 1 plays only when the lookup gives a non-negative index.
        short music = SoundConfig.indexOf(SoundConfig.audioIds, 1);
        if (music >= 0) {
            GameCanvas.playMusic(SoundConfig.audioFiles[music]);
        }
        if (!verified) {
            verified = true;
            VerifyService.verify(new ResultDialogHandler());
        }
    }

    public final void draw(Graphics g) {
        if (this.page != null) {
            this.page.paint(g);
            return;
        }
        g.setColor(0x1B1B1B);
        g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        this.panel.paint(g);
        ImageUtil.drawSoftKeys(g, "确定", null);
    }

    /**
     * Keys 1 and 6 move up and down with wrap; 8 or the left soft key confirm. While a page is
     * open every key goes to it.
     */
    public final void keyPressed(int keyCode) {
        if (this.page != null) {
            this.page.handleKey(keyCode);
        } else if (keyCode == 1 || keyCode == 6) {
            this.panel.moveSelection(keyCode, true);
        } else if (keyCode == 8 || keyCode == KeyMapper.softLeftAction) {
            choose(this.cells[this.panel.getSelected()]);
        }
    }

    /** A tap chooses the selected row, as OK does. */
    public final void pointerPressed() {
        if (this.page == null) {
            choose(this.cells[this.panel.getSelected()]);
        }
    }

    private void choose(ItemCell cell) {
        // A locked row shows only a message.
        if (GameSettings.locked[cell.getIndex()]) {
            DialogManager.show(cell.getLabel() + "尚未开启");
            return;
        }
        switch (cell.getKind()) {
            case 1:
                startMode(0);
                break;
            case 2:
                // Slot info is loaded first, then the save-load page opens with this screen as its
                // owner.
                Game.loadSlotInfo();
                this.page = new SaveLoadPage((byte) 1);
                this.page.setOwner(this);
                break;
            case 3:
                startMode(1);
                break;
            case 4:
                startMode(2);
                break;
            case 5:
                // This screen is passed as the listener, so the answer to the prompt reaches
                // onSelect or onCancel.
                new CacheManager().showLoading(Main.self, "清除缓存", AppFlags.rmsNames[0], "cache", AppFlags.cacheMapGroup, ResourceLoader.STORE_VERSION, "是否删除已缓存的资源？", "", this);
                break;
            case 6:
                Main.self.exit();
                break;
        }
    }

    private void startMode(int mode) {
        // The game is set up for the mode before the canvas switches to the stage.
        Game.newGame(mode);
        GameCanvas.instance.enterStage();
    }

    /**
     * Dropping the page makes the menu draw and take keys again.
     */
    public final void resetState() {
        this.page = null;
    }

    public final void onSelect(int itemIndex) {
        // Index 0 is taken as the confirmed delete, any other index as cancelled.
        DialogManager.show(itemIndex == 0 ? "缓存已清除" : "已取消");
    }

    public final void onCancel() {
    }

    /**
     * Static accessors give the panel and the menu images to other classes in the package.
     */
    static ListMenu getPanel(LoadingScreen screen) {
        return screen.panel;
    }

    static Image getIcons(LoadingScreen screen) {
        return screen.icons;
    }

    static Image getIconMask(LoadingScreen screen) {
        return screen.iconMask;
    }

    static Image getArrow(LoadingScreen screen) {
        return screen.arrow;
    }

    static Image getMark(LoadingScreen screen) {
        return screen.mark;
    }
}
