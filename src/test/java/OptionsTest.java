/*
 * Cycles the difficulty, turns music off, and leaves with BACK. It then checks the saved tag-0
 * record and that a freshly built GameScreen reads both options.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Difficulty in three steps and music on/off, saved on back and read at the next start. */
public class OptionsTest extends GameDriver {
    @Test
    public void optionsSavedAndReadAtTheNextStart() throws Exception {
        start();
        GameScreen canvas = MetalCommando.canvas;
        menu(2);
        waitFor("showOptions", 3000);
        int[] steps = new int[3];
        for (int i = 0; i < 3; i++) {
            press(SELECT);
            steps[i] = canvas.difficulty;
        }
        // Each SELECT on the first entry steps the difficulty; three steps give 2, 0, 1.
        assertArrayEquals(new int[] {2, 0, 1}, steps);
        // A fourth SELECT brings the difficulty back to 2; DOWN and SELECT then turn music off.
        press(SELECT);
        press(DOWN);
        press(SELECT);
        press(BACK);
        waitFor("mainMenu", 3000);
        // The record holds tag 0, difficulty 2, music off as 0, and nothing cleared.
        assertArrayEquals(new byte[] {0, 2, 0, 0}, record(0));

        // A new GameScreen loads the saved options in its constructor, as at the next start.
        GameScreen next = new GameScreen((MetalCommando) get(canvas, "midlet"));
        assertEquals(2, next.difficulty);
        assertFalse(next.musicOn);
    }
}
