/*
 * Plays levels 2 to 4 after CheckpointTest.timeMachine(1), reaching a score of 108, then types
 * three letters for it and checks the stored high-score table.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** A score above the table's lowest is entered with three letters and kept in the table of ten. */
public class ScoreEntryTest extends GameDriver {
    /**
     * The table is one leading byte, then five bytes per entry: three letters and a big-endian
     * score; entry 9 spans bytes 46 to 50, which is why the length is 51. The 0xFF mask stops sign
     * extension, as in 1000 stored as 0x03, 0xE8.
     */
    static String entry(byte[] table, int i) {
        return new String(table, 1 + i * 5, 3) + ((table[4 + i * 5] & 0xFF) * 256 + (table[5 + i * 5] & 0xFF));
    }

    @Test
    public void lettersConfirmAndTheTableStaysTenHighestFirst() throws Exception {
        start();
        paid(true);
        newGame();
        CheckpointTest.timeMachine(1);
        paid(false);
        for (int level = 2; level <= 4; level++) {
            clearPlainLevel();
            waitFor("showMissionComplete", 5000);
            if (level < 4) {
                press(SELECT);
                skipTitle();
            }
        }
        assertEquals(108, Level.score);
        // to the main menu: the score beats the lowest entry
        press(DOWN);
        press(SELECT);
        waitFor("enterHighScore", 3000);
        // The expected BCZ means DOWN steps a letter forward from A, UP steps back from A to Z,
        // RIGHT moves on a letter and BACK confirms.
        press(DOWN);
        press(RIGHT);
        press(DOWN);
        press(DOWN);
        press(RIGHT);
        press(UP);
        press(BACK);
        waitFor("mainMenu", 3000);
        byte[] table = record(1);
        assertEquals(51, table.length);
        assertEquals("AAA1000", entry(table, 0));
        assertEquals("III200", entry(table, 8));
        assertEquals("BCZ108", entry(table, 9));
    }

    /**
     * Runs even when the test fails midway, so paid is not left on for later tests.
     */
    @After
    public void unpaid() {
        paid(false);
    }
}
