/*
 * Starts New Game with nothing cleared and checks that the intro, left to run on its own, leads to
 * level 1's title and then to play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The level list offers one past the highest cleared; level 1 shows the intro, then its title. */
public class NewGameTest extends GameDriver {
    @Test
    public void levelListIntroTitleAndPlay() throws Exception {
        start();
        menu(0);
        waitFor("levelSelect", 3000);
        // nothing cleared yet: the list ends at level 1
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitFor("showIntro", 3000);
        // The intro is not skipped, so it has up to 15 s to end by itself.
        waitFor("showLevelTitle", 15000);
        assertEquals(1, get(MetalCommando.canvas, "level"));
        waitFor("runLevel", 5000);
    }
}
