import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the README does, in MicroEmulator's headless launcher with in-memory
 * records, once per test JVM, and drives it through the phone's keys.
 */
public abstract class GameDriver {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SELECT = -6, BACK = -7;

    static void start() throws Exception {
        if (MetalCommando.canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "MetalCommando"});
        }
        waitFor("mainMenu", 15000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A tap: down and up again, as a player's thumb does it. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(60);
        display().keyReleased(key);
        Thread.sleep(400);
    }

    static void hold(int key, long ms) throws Exception {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
    }

    /** Where the game's own thread is: the screen methods of GameScreen and SmsMenuScreen on its stack. */
    static String screens() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] stack = t.getStackTrace();
            StringBuilder names = new StringBuilder();
            boolean game = false;
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("GameScreen") || e.getClassName().equals("SmsMenuScreen")) {
                    names.append(e.getMethodName()).append(' ');
                    game |= e.getMethodName().equals("run") && e.getClassName().equals("GameScreen");
                }
            }
            if (game) {
                return names.toString();
            }
        }
        return "";
    }

    static boolean on(String screen) {
        return (" " + screens()).contains(" " + screen + " ");
    }

    static void waitFor(String screen, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!on(screen)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not on " + screen + " but on: " + screens());
            }
            Thread.sleep(50);
        }
    }

    static byte[] record(int tag) throws Exception {
        RecordStore store = RecordStore.openRecordStore("MetalCommando", false);
        try {
            for (int id = 1; id <= store.getNextRecordID(); id++) {
                try {
                    byte[] data = store.getRecord(id);
                    if (data[0] == tag) {
                        return data;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        } finally {
            store.closeRecordStore();
        }
    }
}
