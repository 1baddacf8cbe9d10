/*
 * Shows a ProgressScreen prompt over the current display and reacts to its answer through
 * onDeleteDone. On confirm it calls the callback's onCancel and onSelect(0), then deletes the
 * record store named from root, group, two-digit index, "101" and version. On decline it calls
 * onSelect(1). showLoading has to run first so that the callback and name parts are set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class CacheManager implements DeleteListener {
    private Listener callback = null;
    private String rootName;
    private String groupName;
    private String indexText;
    private int version;

    public final void showLoading(MIDlet midlet, String text1, String rootName, String groupName, int index, int version, String text2, String text3, Listener callback) {
        this.callback = callback;
        this.rootName = rootName;
        this.groupName = groupName;
        this.indexText = "00";
        // 序号补足两位
        if (index < 10) {
            this.indexText = "0" + index;
        } else {
            this.indexText = index + "";
        }
        this.version = version;
        ProgressScreen progressScreen = new ProgressScreen(midlet, Display.getDisplay(midlet).getCurrent(), rootName, groupName, indexText, null, version, text2, text1, text3);
        progressScreen.setDeleteListener(this);
        Display.getDisplay(midlet).setCurrent(progressScreen);
    }

    public final void onDeleteDone(boolean confirmed) {
        if (confirmed) {
            this.callback.onCancel();
            this.callback.onSelect(0);

            // Store deletion happens after the callbacks, and a failure only prints its stack
            // trace.
            try {
                RecordStore.deleteRecordStore(ResourceLoader.buildStoreName(this.rootName, this.groupName, this.indexText, "101", this.version));
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        } else {
            this.callback.onSelect(1);
        }
    }
}
