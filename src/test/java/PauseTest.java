/*
 * Opens the pause menu with SELECT during a level and checks resume and help. It also checks that
 * hiding the canvas and showing it again opens the pause menu. Both tests end the mission, so the
 * shared MIDlet is left on the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The pause menu, and hiding the canvas in a level opens it. */
public class PauseTest extends GameDriver {
    /**
     * Starts on the pause menu's top entry; two DOWN presses reach the third entry, which ends the
     * mission.
     */
    static void endMission() throws Exception {
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitFor("mainMenu", 3000);
    }

    @Test
    public void pauseResumesShowsHelpAndEndsTheMission() throws Exception {
        start();
        newGame();
        press(SELECT);
        waitFor("pauseMenu", 2000);
        press(SELECT);
        waitFor("runLevel", 2000);
        Thread.sleep(500);
        // Half a second later the pause menu must still be closed, so one SELECT resumed play and
        // no stale press reopened the menu.
        assertFalse(on("pauseMenu"));
        press(SELECT);
        waitFor("pauseMenu", 2000);
        press(DOWN);
        press(SELECT);
        waitFor("showHelp", 2000);
        press(BACK);
        waitFor("pauseMenu", 2000);
        Thread.sleep(500);
        assertFalse(on("showHelp"));
        // Help was the second entry; UP returns to the top, so that endMission's two DOWN presses
        // land on the third entry.
        press(UP);
        endMission();
    }

    @Test
    public void hiddenThenShownOpensThePauseMenu() throws Exception {
        start();
        newGame();
        Display display = Display.getDisplay((MetalCommando) get(MetalCommando.canvas, "midlet"));
        display.setCurrent(new Form("call"));
        Thread.sleep(300);
        // The 300 ms hidden before showing the canvas again gives the game time to notice it was
        // hidden.
        display.setCurrent(MetalCommando.canvas);
        waitFor("pauseMenu", 2000);
        endMission();
    }
}
