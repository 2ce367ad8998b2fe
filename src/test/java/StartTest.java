/*
 * Checks the records a first start creates: the settings bytes, a 51-byte score table running from
 * 1000 down to 100, and record 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver {
    @Test
    public void splashThenMainMenuAndRecordsCreated() throws Exception {
        start();
        byte[] settings = record(0);
        assertArrayEquals(new byte[] {0, 1, 1, 0}, settings);
        byte[] scores = record(1);
        assertEquals(51, scores.length);
        // Bytes 4 and 5 hold the first entry's big-endian score, and bytes 49 and 50 hold the
        // tenth's.
        assertEquals(1000, (scores[4] & 0xFF) * 256 + (scores[5] & 0xFF));
        assertEquals(100, (scores[49] & 0xFF) * 256 + (scores[50] & 0xFF));
        assertArrayEquals(new byte[] {2, 5}, record(2));
    }
}
