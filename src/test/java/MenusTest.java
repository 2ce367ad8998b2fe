/*
 * Opens help, about and the leaderboard from the main menu and returns from each. Screen scrolling
 * is detected by comparing pixel copies. The leaderboard needs payment to show the table; @After
 * clears the payment flag.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Help, about and the leaderboard, each back to the main menu. */
public class MenusTest extends GameDriver {
    @Test
    public void helpScrollsAndAStaleBackDoesNotCloseIt() throws Exception {
        start();
        // a back pressed on the main menu is cleared when help sets its soft keys
        press(BACK);
        menu(3);
        waitFor("showHelp", 2000);
        Thread.sleep(500);
        assertTrue(on("showHelp"));
        int[] top = screen();
        hold(DOWN, 1000);
        // Holding DOWN for a second must change the pixels, which shows that help scrolls.
        assertFalse(Arrays.equals(top, screen()));
        press(BACK);
        waitFor("mainMenu", 2000);
    }

    @Test
    public void aboutScrollsTheCredits() throws Exception {
        start();
        menu(4);
        waitFor("showCredits", 2000);
        int[] first = screen();
        Thread.sleep(1000);
        // The credits change by themselves within a second, without any key.
        assertFalse(Arrays.equals(first, screen()));
        press(BACK);
        waitFor("mainMenu", 2000);
    }

    @Test
    public void leaderboardShowsTheTableOnlyWhenPaid() throws Exception {
        start();
        menu(5);
        // Unpaid, the leaderboard first shows the pay prompt on renderLoop; both BACK and a failed
        // SELECT return to the main menu.
        waitFor("renderLoop", 2000);
        press(BACK);
        waitFor("mainMenu", 2000);
        menu(5);
        waitFor("renderLoop", 2000);
        press(SELECT);
        waitFor("mainMenu", 3000);

        paid(true);
        menu(5);
        waitFor("renderLoop", 2000);
        press(SELECT);
        waitFor("showHighScores", 3000);
        press(BACK);
        waitFor("mainMenu", 2000);
    }

    @After
    public void unpaid() {
        paid(false);
    }
}
