/*
 * Clears level 1 with the time machine, ends the mission from level 2's pause menu, and then
 * checks that Continue (menu item 1) starts level 2. It also checks that the saved highest-cleared
 * byte is 1.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Continue starts at the level after the highest cleared, as the records hold it. */
public class ContinueTest extends GameDriver {
    @Test
    public void continuesAfterTheHighestCleared() throws Exception {
        start();
        paid(true);
        newGame();
        buy(5);
        waitFor("showMissionComplete", 3000);
        press(SELECT);
        skipTitle();
        paid(false);
        press(SELECT);
        // Unpaid, SELECT in a level opens the pause menu; two DOWN presses reach its third entry,
        // which ends the mission.
        waitFor("pauseMenu", 2000);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(1, record(0)[3]);
        menu(1);
        waitFor("showLevelTitle", 3000);
        assertEquals(2, get(MetalCommando.canvas, "level"));
    }

    @After
    public void unpaid() {
        paid(false);
    }
}
