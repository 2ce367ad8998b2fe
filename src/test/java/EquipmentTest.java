/*
 * Buys equipment item 2 first unpaid and then paid, and checks the hero's weapon and ammo. It then
 * uses the time machine to confirm that a paid purchase ends the level.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The equipment panel grants nothing unpaid; paid, the chosen item takes effect. */
public class EquipmentTest extends GameDriver {
    @Test
    public void itemsTakeEffectOnlyWhenPaid() throws Exception {
        start();
        newGame();
        buy(2);
        waitForLevel();
        // The failed purchase closes the panel and leaves weapon 2 with no ammo.
        assertFalse(on("renderLoop"));
        assertEquals(2, Level.hero.weaponType);
        assertEquals(0, Level.ammo);

        org.microemu.cldc.sms.Connection.accepting = true;
        buy(2);
        waitForLevel();
        // Paid, item 2 grants weapon 4 with 200 ammo.
        assertEquals(4, Level.hero.weaponType);
        assertEquals(200, Level.ammo);
        // the time machine ends the level
        buy(5);
        waitFor("showMissionComplete", 3000);
    }

    @After
    public void unpaid() {
        org.microemu.cldc.sms.Connection.accepting = false;
    }
}
