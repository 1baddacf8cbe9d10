import java.lang.reflect.Field;

/** Stage-menu, page and payment steps shared by the menu, shop, run-end and race tests. */
public abstract class MenuTestBase extends GameTestBase {
    static Object get(Object o, String name) throws Exception {
        // Pass a Class to reach a static field. getDeclaredField finds only fields declared on
        // that exact class.
        Class c = o instanceof Class ? (Class) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o instanceof Class ? null : o, value);
    }

    static StageScreen stage() {
        return GameCanvas.instance.stageScreen;
    }

    static Object page() throws Exception {
        return get(stage(), "page");
    }

    /** Presses as a player does, once a notice on screen has gone. */
    static void key(int action) throws Exception {
        // A press is sent only after no notice shows, waiting up to 20 s.
        waitFor("notice gone", new Check() { public boolean ok() { return !DialogManager.isShowing(); } });
        press(action);
    }

    /** Opens the stage menu and chooses its row n. */
    static void menu(int n) throws Exception {
        // The left soft key opens the stage menu, and rows count from 0.
        key(KeyMapper.softLeftAction);
        for (int i = 0; i < n; ++i) {
            key(6);
        }
        key(8);
    }

    /** Stage menu, save, slot n, OK; waits for the busy dialog to go, then back to the stage. */
    static void saveInto(int slot) throws Exception {
        menu(1);
        final SaveLoadPage p = (SaveLoadPage) page();
        for (int i = 0; i < slot; ++i) {
            key(6);
        }
        key(8);
        // A reflection error counts as not yet saved, so waitFor keeps polling.
        waitFor("saved", new Check() { public boolean ok() { try { return get(p, "busyDialog") == null; } catch (Exception e) { return false; } } });
        key(KeyMapper.softRightAction);
    }

    /** Waits for a stage other than old to play. */
    static void waitNewStage(final StageScreen old) throws Exception {
        waitFor("new stage", new Check() { public boolean ok() { return stage() != old && stage() != null && stage().state == 3; } });
    }

    /** Title menu, load, slot n, OK. */
    static void loadFromTitle(int slot) throws Exception {
        toTitle();
        // The old stage is remembered so that waitNewStage can tell the loaded one apart.
        StageScreen old = stage();
        // Row 1 of the title menu is load.
        key(6);
        key(8);
        for (int i = 0; i < slot; ++i) {
            key(6);
        }
        key(8);
        waitNewStage(old);
    }

    /** Offers the purchase in its info page and presses OK, the stand-in answering paid. */
    static ShopScreen pay(int type) throws Exception {
        ShopScreen shop = new ShopScreen((byte) type);
        shop.setOwner(stage());
        // paid is reset in finally, so a failing handleKey never leaves later tests paying.
        SmsPayment.paid = true;
        try {
            shop.handleKey(8);
        } finally {
            SmsPayment.paid = false;
        }
        return shop;
    }
}
