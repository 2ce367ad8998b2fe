/*
 * Plays all 15 levels with payment on. Levels 2 to 4 are cleared by play and the others by the
 * time machine. It then follows the ending, the credits and the score entry, and checks what the
 * full clear opens: a fourth difficulty and level 15 in the level list.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** After level 15 the ending, the credits and the score entry; then all 15 levels are open. */
public class GameCompleteTest extends GameDriver {
    @Test
    public void endingCreditsScoreEntryThenAllLevelsOpen() throws Exception {
        start();
        paid(true);
        newGame();
        CheckpointTest.timeMachine(1);
        // Levels 2 to 4 are cleared by shooting their mechs and walking to the goal.
        for (int level = 2; level <= 4; level++) {
            clearPlainLevel();
            waitFor("showMissionComplete", 5000);
            press(SELECT);
            skipTitle();
        }
        for (int level = 5; level < 15; level++) {
            buy(5);
            // Levels 5 and 10 end on the pay prompt (renderLoop) instead of mission complete;
            // since payment is on, SELECT goes on from either.
            waitFor(level % 5 == 0 ? "renderLoop" : "showMissionComplete", 3000);
            press(SELECT);
            skipTitle();
        }
        buy(5);
        waitFor("showEnding", 3000);
        press(FIRE);
        waitFor("showCredits", 3000);
        press(BACK);
        waitFor("enterHighScore", 3000);
        press(BACK);
        waitFor("mainMenu", 3000);
        assertEquals(15, record(0)[3]);
        // Leaving the score entry with BACK still stores an entry, compared as AAA108.
        assertEquals("AAA108", ScoreEntryTest.entry(record(1), 9));

        // the fourth difficulty opens
        menu(2);
        waitFor("showOptions", 3000);
        int[] steps = new int[4];
        for (int i = 0; i < 4; i++) {
            press(SELECT);
            steps[i] = MetalCommando.canvas.difficulty;
        }
        // With every level cleared, SELECT cycles through four difficulty values (2, 3, 0, 1), one
        // more than in OptionsTest.
        assertArrayEquals(new int[] {2, 3, 0, 1}, steps);
        press(BACK);
        // the level list ends at level 15
        menu(0);
        waitFor("levelSelect", 3000);
        // Sixteen DOWN presses are at least the list's length; selecting then gives level 15, its
        // last entry.
        for (int i = 0; i < 16; i++) {
            press(DOWN);
        }
        press(SELECT);
        skipTitle();
        assertEquals(15, get(MetalCommando.canvas, "level"));
    }

    @After
    public void unpaid() {
        paid(false);
    }
}
