/*
 * Runs the hero into level 1's enemies without firing until health reaches 0. Unpaid, the game
 * ends with the score table. After the SMS flag is set to accept, the same death restarts level 1
 * from its intro.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** At health 0 the game-over panel; unpaid the game ends with the score table, paid the level restarts. */
public class DeathTest extends GameDriver {
    /**
     * Past 1100 he only walks, so the enemies wear him down within 90 s; the panel then waits on
     * renderLoop for SELECT.
     */
    static void dieInLevelOne() throws Exception {
        newGame();
        toTopBand();
        fightTo(1100);
        walkX(1440);
        waitFor("showGameOver", 90000);
        assertTrue(Level.hero.health <= 0);
        waitFor("renderLoop", 2000);
        press(SELECT);
    }

    @Test
    public void unpaidEndsTheGamePaidRevives() throws Exception {
        start();
        dieInLevelOne();
        waitFor("showHighScores", 5000);
        press(BACK);
        waitFor("mainMenu", 3000);

        // From here payment goes through, so the second death revives him at full health and at
        // start x 64.
        org.microemu.cldc.sms.Connection.accepting = true;
        dieInLevelOne();
        waitFor("showIntro", 5000);
        press(FIRE);
        waitForLevel();
        assertEquals(100, Level.hero.health);
        assertEquals(64, worldX(Level.hero));
    }

    @After
    public void unpaid() {
        org.microemu.cldc.sms.Connection.accepting = false;
    }
}
