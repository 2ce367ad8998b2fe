/*
 * Selects the seventh main-menu item and waits until no thread runs GameScreen.run, so screens()
 * returns empty.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Exit closes the record store and ends the MIDlet. */
public class ExitTest extends GameDriver {
    @Test
    public void exitEndsTheGame() throws Exception {
        start();
        menu(6);
        until(() -> screens().isEmpty(), 3000);
        assertEquals("", screens());
    }
}
