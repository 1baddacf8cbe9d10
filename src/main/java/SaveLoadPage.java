/*
 * Lists AppFlags.rmsCount save slots and either saves into the selected slot (mode 0) or loads it
 * (mode 1). Slot text and icons come from Game's per-slot arrays. Saving shows a busy MessageBox
 * and queues a SaveTask; while that box exists, keys are ignored until dismissDialog clears it.
 * Loading rebuilds the stage screen from the chosen slot and closes the page.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveLoadPage extends BaseScreen implements DialogOwner
{
    private byte mode;
    private byte selectedIndex;
    private String title;
    private Image icon;
    private MessageBox busyDialog;
    private int margin;
    private int itemHeight;
    private int startY;
    private int itemWidth;
    
    public SaveLoadPage(final byte mode) {
        this.mode = mode;
        // The title stays empty for any mode other than 0 or 1.
        this.title = "";
        if (this.mode == 0) {
            this.title = "存储记录";
        }
        else if (this.mode == 1) {
            this.title = "读取记录";
        }
        this.icon = ImageUtil.loadImage(null, "/sys/ui_dl.png", -1, false);
        this.margin = getMarginX() + 5;
        this.itemWidth = GameCanvas.instance.screenWidth - this.margin * 2;
        // Each slot is two text lines tall; with 5-px gaps the list takes rmsCount*itemHeight +
        // 5*(rmsCount-1), e.g. 3 slots of 30 px take 100 px, which is then centred.
        this.itemHeight = ArrayUtil.lineHeight * 2;
        // center the slot list between header and footer
        this.startY = getHeaderBottom() + (GameCanvas.instance.screenHeight - getHeaderBottom() - getSoftKeyHeight() - (this.itemHeight * AppFlags.rmsCount + 5 * (AppFlags.rmsCount - 1))) / 2;
    }
    
    public final void paint(final Graphics graphics) {
        paintBackground(graphics);
        paintFrame(graphics, 4);
        paintTitle(graphics, this.title);
        for (int i = 0; i < AppFlags.rmsCount; ++i) {
            // E.g. with itemHeight 30, slot 2 sits 70 px below startY.
            final short offsetY = (short)((this.itemHeight + 5) * i);
            final boolean selected = i == this.selectedIndex;
            drawItemBox(graphics, this.margin, this.startY + offsetY, this.itemWidth, this.itemHeight, selected);
            if (selected) {
                graphics.setColor(16777214);
            }
            else {
                graphics.setColor(7829367);
            }
            // An empty title marks an unused slot, and its placeholder is drawn half a line lower
            // to sit centred in the two-line box.
            if (Game.slotTitles[i].equals("")) {
                graphics.drawString("没有记录", GameCanvas.instance.screenWidth / 2, this.startY + ArrayUtil.lineHeight / 2 + offsetY, 17);
            }
            else {
                graphics.drawString(Game.slotTitles[i], GameCanvas.instance.screenWidth / 2, this.startY + offsetY, 17);
                graphics.drawString(Game.slotInfos[i], GameCanvas.instance.screenWidth / 2, this.startY + ArrayUtil.lineHeight + offsetY, 17);
            }
            // A negative index means no icon is drawn; the frame width is the image width divided
            // by the number of icon ids.
            final short iconIndex = SoundConfig.indexOf(SoundConfig.iconIds, Game.slotIconIds[i]);
            if (iconIndex >= 0) {
                ArrayUtil.drawFrame(graphics, this.icon, this.icon.getWidth() / SoundConfig.iconIds.length, this.icon.getHeight(), SoundConfig.iconFrames[iconIndex], this.margin + 15, this.startY + offsetY + this.itemHeight / 2 - 5, 6);
            }
        }
        paintSoftKeys(graphics, (byte)2);
        if (this.busyDialog != null) {
            this.busyDialog.paint(graphics);
        }
    }
    
    public final void handleKey(final int keyCode) {
        // All keys are ignored while the busy dialog is shown.
        if (this.busyDialog != null) {
            return;
        }
        // The left soft key and key codes 8 and 51 confirm.
        if (keyCode == KeyMapper.softLeftAction || keyCode == 8 || keyCode == 51) {
            if (this.mode == 0) {
                this.busyDialog = new MessageBox("存储中");
                // The dialog is set before queuing, so input stays blocked until dismissDialog
                // runs.
                ObjectPool.getInstance().enqueue(new SaveTask(this));
                return;
            }
            // Confirming on an empty slot in load mode does nothing.
            if (this.mode == 1 && !Game.slotTitles[this.selectedIndex].equals("")) {
                final GameCanvas canvas = GameCanvas.instance;
                final byte slot = this.selectedIndex;
                // screenState is 0 while the stage is rebuilt and 5 afterwards; init runs only
                // after Game.load has filled the game state.
                GameCanvas.screenState = 0;
                StageScreen.releaseAll();
                canvas.stageScreen = new StageScreen();
                Game.saveSlot = slot;
                Game.load(slot);
                GameCanvas.screenState = 5;
                canvas.stageScreen.init();
                canvas.gameplayScreen = null;
                ImageUtil.clearCache();
                // Archived purchases are reapplied only when the loaded game has flag 0 set.
                if (Game.hasFlag(0)) {
                    ShopScreen.applyArchivedPurchases();
                }
                this.close();
                return;
            }
        }
        else {
            if (keyCode == 1 || keyCode == 6) {
                // Keys 1 and 6 move the selection within 0 to rmsCount-1.
                this.selectedIndex = (byte)ImageUtil.moveSelection(this.selectedIndex, 0, AppFlags.rmsCount - 1, keyCode, false);
                return;
            }
            // The right soft key closes the page without saving or loading.
            if (keyCode == KeyMapper.softRightAction) {
                this.close();
            }
        }
    }
    
    @Override
    public final void dismissDialog() {
        this.busyDialog = null;
    }
    
    static byte getSelected(final SaveLoadPage saveLoadPage) {
        return saveLoadPage.selectedIndex;
    }
}
