/*
 * Walks level 1 past a supply box, a keyed gate, two keycards, the alarm panel and a console,
 * checking each one's effect. The positions follow one route: the crate is shot first, so the
 * shaft and the pocket can be reached.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Supply boxes, breakable props and consoles, keyed gates and keycards, the alarm panel. */
public class MapObjectsTest extends GameDriver {
    @Test
    public void boxesPropsGatesKeysAndThePanel() throws Exception {
        start();
        newGame();
        Cannon hero = Level.hero;
        walkX(112);
        assertSame("you obtained", ImageCache.loadImage(57), banner(1500));
        // the gate across the shaft needs key 1 and says so
        walkX(330);
        walkY(108);
        walkX(330);
        hold(SHOOT, 1500);
        walkX(330);
        // Without key 1 the gate stops the climb at y 84; the same climb later, with the key,
        // reaches y 6.
        assertEquals(84, walkY(6));
        Thread.sleep(1500);
        assertSame("you need", ImageCache.loadImage(56), banner(1500));
        walkX(430);
        assertTrue(hero.hasKey1);
        // Two Coin actors remain after keycard 1 is taken.
        assertEquals("keycards 2 and 3 left", 2, count(Coin.class));
        // the alarm panel: the camera pans to its gate, which opens
        Portal gate = (Portal) at(800, 24);
        walkX(620);
        // Reaching the panel sets followTarget at once, while the camera pans to the gate.
        assertNotNull(get(Level.class, "followTarget"));
        assertTrue("camera back", until(() -> get(Level.class, "followTarget") == null, 10000));
        // The opened gate lets him pass and shows frame 2.
        assertTrue(gate.passable);
        assertEquals(2, gate.getFrame());
        // a console at the pocket's end breaks open under fire
        Door console = (Door) at(680, 96);
        walkX(700);
        walkY(108);
        walkX(700);
        hold(SHOOT, 1000);
        assertFalse(console.locked);
        assertEquals(1, console.getFrame());
        // key 1 opens the shaft's gate
        walkX(340);
        assertEquals(6, walkY(6));
    }
}
