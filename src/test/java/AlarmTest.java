/*
 * Drives a new game until the hero walks into the security camera's view at the level's left end.
 * It checks that Level.alarmRaised turns on, that one more Soldier and one more ShooterEnemy
 * appear, and that the light at 48,80 starts changing frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A security camera's sighting sets off the alarm: lights blink, waiting spawners start. */
public class AlarmTest extends GameDriver {
    @Test
    public void cameraSightingSetsOffTheAlarm() throws Exception {
        start();
        newGame();
        Pickup2 light = (Pickup2) at(48, 80);
        // The one-second wait shows that the light stays on frame 0 while no alarm has been
        // raised.
        Thread.sleep(1000);
        assertEquals(0, light.getFrame());
        assertFalse(Level.alarmRaised);
        int soldiers = count(Soldier.class), mechs = count(ShooterEnemy.class);
        walkX(0);
        assertTrue(Level.alarmRaised);
        assertEquals(soldiers + 1, count(Soldier.class));
        assertEquals(mechs + 1, count(ShooterEnemy.class));
        assertTrue(until(() -> light.getFrame() != 0, 1000));
    }
}
