/*
 * Wakes a Crawler and a Turret by firing near them, lets the enemies hurt the hero, and forces a
 * medkit drop by swapping Level's private Random. It then kills four placed enemies plus a clone
 * and checks the score. The Random swap is undone right after one kill so that later rolls behave
 * normally.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The enemies react, walk, shoot and strike, and die with an explosion and kill points. */
public class EnemiesTest extends GameDriver {
    @Test
    public void enemiesReactHurtAndDieForPoints() throws Exception {
        start();
        newGame();
        toTopBand();
        fightTo(1080);
        Actor fatMan = find(Crawler.class);
        Actor scientist = find(Turret.class);
        // Both readings come before the shot, so a later change in position or frame shows that
        // they reacted.
        int fatX = worldX(fatMan), scientistFrame = scientist.getFrame();
        // shooting into the wall above, near them, wakes them
        display().keyPressed(SHOOT);
        hold(UP, 1000);
        display().keyReleased(SHOOT);
        Thread.sleep(500);
        assertTrue(worldX(fatMan) != fatX);
        assertTrue(scientist.getFrame() != scientistFrame);

        // Each enemy is looked up by its exact world tile position before anything moves.
        Actor[] enemies = {at(1280, 24), at(1360, 16), at(1440, 16), at(1500, 0)};
        // a second clone beside the cannon would compete with it for the crosshair
        Actor clone = at(1480, 16);
        // among them without shooting: they shoot and strike
        walkX(1300);
        assertTrue("hurt by the enemies", until(() -> Level.hero.health < 100, 20000));
        // back to the medkit, which heals only the hurt
        walkX(1000);
        // Once he steps on the medkit at 1000,20 while hurt, its actor is gone.
        assertNull(at(1000, 20));

        // with every roll at 0 a dead clone leaves a medkit
        java.lang.reflect.Field dice = Level.class.getDeclaredField("random");
        dice.setAccessible(true);
        Object random = dice.get(null);
        // An anonymous Random whose nextInt always returns 0 replaces the static field, so every
        // drop roll comes out 0.
        dice.set(null, new java.util.Random() {
            public int nextInt() {
                return 0;
            }
        });
        // Spark is the medkit's class, so a higher count after the kill proves that a medkit
        // dropped.
        int medkits = count(Spark.class);
        shoot(enemies[0]);
        assertTrue("medkit dropped", count(Spark.class) > medkits);
        dice.set(null, random);
        // right under the cannon, at the view's left edge as he aims right, the crosshair takes it
        shoot(enemies[1], enemies[2], clone);
        walkY(40);
        walkX(1500);
        // the camera settles first; until then it trails him and the cannon is further in view
        Thread.sleep(1500);
        assertTrue("cannon at the left edge targeted", until(() -> Level.hero.target == enemies[3], 1000));
        shoot(enemies);
        for (Actor enemy : enemies) {
            assertFalse(enemy.getClass().getName(), alive(enemy));
        }
        // clone 3, mech 12, ninja 4, cannon 9, and 3 for each clone its spawner sent
        assertTrue(Level.score >= 28 && (Level.score - 28) % 3 == 0);
    }
}
