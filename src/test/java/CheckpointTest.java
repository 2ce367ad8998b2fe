/*
 * Checks the pay step at the level-5 checkpoint, using the paid time machine (equipment item 5) to
 * jump through levels. Payment is the emulator SMS connection's static flag, which paid sets. The
 * @After method clears it, because every test shares one JVM and one running MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Completing level 5 asks to pay; unpaid the game ends, paid five more levels open and are saved. */
public class CheckpointTest extends GameDriver {
    /** Levels through the paid time machine, each to its mission complete and the next. */
    static void timeMachine(int levels) throws Exception {
        // Each jump ends the level on mission complete; SELECT goes on, and skipTitle waits until
        // the next level is up.
        for (int i = 0; i < levels; i++) {
            buy(5);
            waitFor("showMissionComplete", 3000);
            press(SELECT);
            skipTitle();
        }
    }

    @Test
    public void checkpointAfterLevelFive() throws Exception {
        start();
        paid(true);
        newGame();
        timeMachine(4);
        // The fifth jump ends level 5, which stops on the pay prompt (renderLoop) rather than on
        // mission complete.
        buy(5);
        waitFor("renderLoop", 3000);
        assertEquals(5, get(MetalCommando.canvas, "level"));
        // Unpaid, SELECT on the prompt falls back to the main menu; menu item 1 then resumes at
        // level 5.
        paid(false);
        press(SELECT);
        waitFor("mainMenu", 3000);

        menu(1);
        skipTitle();
        assertEquals(5, get(MetalCommando.canvas, "level"));
        paid(true);
        buy(5);
        waitFor("renderLoop", 3000);
        press(SELECT);
        waitFor("showLevelTitle", 3000);
        assertEquals(6, get(MetalCommando.canvas, "level"));
        // After paying, the tag-2 record must read {2, 10}, and tag 0's fourth byte must hold 5 as
        // the highest level cleared.
        assertArrayEquals(new byte[] {2, 10}, record(2));
        assertEquals(5, record(0)[3]);
    }

    @After
    public void unpaid() {
        paid(false);
    }
}
