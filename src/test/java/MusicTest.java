/*
 * Reads the canvas's midiPlayer by reflection to check its state as a level runs, as the canvas is
 * hidden and shown, and after music is turned off. Hiding the canvas closes the player, and it
 * then opens the pause menu. The test ends the mission from there, turns music off in the options,
 * and starts a new game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Level music plays while music is on, stops when the canvas is hidden, and is off when set off. */
public class MusicTest extends GameDriver {
    static Player player() throws Exception {
        return (Player) get(MetalCommando.canvas, "midiPlayer");
    }

    @Test
    public void levelMusicPlaysStopsWhenHiddenAndObeysTheOption() throws Exception {
        start();
        newGame();
        assertEquals(Player.STARTED, player().getState());
        // The canvas's midlet field gives the Display whose current screen is switched.
        Display display = Display.getDisplay((MetalCommando) get(MetalCommando.canvas, "midlet"));
        // Showing a Form hides the canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        assertTrue("closed when hidden", until(() -> player().getState() == Player.CLOSED, 3000));
        display.setCurrent(MetalCommando.canvas);
        // end the mission from the pause menu, set the music off in the options, play again
        waitFor("pauseMenu", 3000);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitFor("mainMenu", 3000);
        // Main-menu item 2 opens the options; their second entry is music on/off.
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitFor("showOptions", 3000);
        press(DOWN);
        press(SELECT);
        press(BACK);
        waitFor("mainMenu", 3000);
        assertFalse(MetalCommando.canvas.musicOn);
        Player old = player();
        newGame();
        // With music off, the same closed player is kept and is not restarted for the new game.
        assertSame(old, player());
        assertEquals(Player.CLOSED, player().getState());
    }
}
