/*
 * Checks how building a GameScreen handles the MetalCommando record store when its record count is
 * wrong. First one record is deleted, then an extra four-byte record is added, and each time three
 * records are expected afterwards. A third GameScreen on the rebuilt store must leave the count at
 * three, so the rebuild runs only once.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The records read back at start: a missing or an extra record starts the store anew, once. */
public class RecordsTest extends GameDriver {
    /**
     * Opens the store without creating it, so it fails if the store is absent, and closes it in
     * finally so the handle is released even when counting throws.
     */
    static int records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("MetalCommando", false);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void missingOrExtraRecordsAreRebuiltOnce() throws Exception {
        start();
        MetalCommando midlet = (MetalCommando) get(MetalCommando.canvas, "midlet");
        menu(6);
        Thread.sleep(1000);

        RecordStore store = RecordStore.openRecordStore("MetalCommando", false);
        // Record IDs are never reused, so the next ID minus one is the last ID handed out; with
        // IDs 1 to 3 the next is 4 and record 3 goes.
        store.deleteRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        new GameScreen(midlet);
        assertEquals(3, records());
        assertArrayEquals(new byte[] {2, 5}, record(2));

        store = RecordStore.openRecordStore("MetalCommando", false);
        store.addRecord(new byte[] {0, 2, 0, 3}, 0, 4);
        store.closeRecordStore();
        GameScreen screen = new GameScreen(midlet);
        assertEquals(3, records());
        assertEquals(1, screen.difficulty);
        // the rebuilt store is read back as it is at the following start
        new GameScreen(midlet);
        assertEquals(3, records());
    }
}
