/*
 * Fights level 1 to its goal at 1560, then checks mission complete, level 2's title, and the saved
 * highest level cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Reaching level 1's goal: mission complete, the highest level cleared saved, level 2 next. */
public class LevelCompleteTest extends GameDriver {
    @Test
    public void goalCompletesTheLevelAndSavesIt() throws Exception {
        start();
        newGame();
        toTopBand();
        fightTo(1560);
        waitFor("showMissionComplete", 3000);
        press(SELECT);
        waitFor("showLevelTitle", 3000);
        assertEquals(2, get(MetalCommando.canvas, "level"));
        // The fourth byte of the tag-0 record holds the highest level cleared.
        assertEquals(1, record(0)[3]);
    }
}
