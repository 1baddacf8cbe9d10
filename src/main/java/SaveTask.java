/**
 * Writes the selected slot of a SaveLoadPage on a worker thread, clears that slot's purchase
 * records, then dismisses its busy dialog.
 */
public final class SaveTask implements Task {
    private final SaveLoadPage page;

    public SaveTask(SaveLoadPage page) {
        this.page = page;
    }

    public final void run() {
        // The selected slot becomes the current save slot before it is written.
        Game.saveSlot = SaveLoadPage.getSelected(this.page);
        Game.save(Game.saveSlot);
        // The slot now holds what was bought, so its purchase records are not applied twice.
        ShopScreen.clearArchive();
        // The dialog closes only after both the save and the clearing have finished.
        this.page.dismissDialog();
    }
}
