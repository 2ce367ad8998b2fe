/*
 * Walks level 1 to pick up weapons from the supply boxes and checks the blocking crate, the camera
 * lead and the floor limit. It then shoots the crate, fights into the top band, and kills a target
 * the crosshair picked. Finally it checks that the HUD's displayed score catches up with
 * Level.score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Moves, blocks, the camera, weapons and ammo, aimed fire and the HUD score. */
public class FightTest extends GameDriver {
    @Test
    public void movesPicksWeaponsAndKillsTheAimedTarget() throws Exception {
        start();
        newGame();
        Cannon hero = Level.hero;
        // past the supply boxes a crate stops him: the last weapon box (kind 7) left weapon 4 with
        // 250 - 50 ammo
        int x = walkX(330);
        // The crate stops him somewhere between x 240 and 264, short of the requested 330.
        assertTrue(x > 240 && x <= 264);
        assertEquals(4, hero.weaponType);
        assertEquals(200, Level.ammo);
        // the camera leads the aim: it pans right of the hero-centred view
        assertTrue("camera leads the aim", until(() -> Level.cameraX > worldX(hero) - 72, 5000));
        // the bottom band's solid row 9 stops the feet at y 108
        assertEquals(108, walkY(200));
        // the crate breaks under fire from there (aimed right again, against the crate)
        walkX(330);
        hold(SHOOT, 1500);
        // No actor left at 296,96 means the crate's actor has left its row bucket.
        assertNull(at(296, 96));
        assertTrue(walkX(330) >= 330);

        toTopBand();
        fightTo(1300);
        // the target is picked every 500 ms: on towards the mech until one stands in the crosshair
        for (int i = 0; i < 10 && Level.aimerX == Integer.MAX_VALUE; i++) {
            Thread.sleep(600);
            if (Level.aimerX == Integer.MAX_VALUE) {
                walkX(worldX(hero) + 24);
            }
        }
        assertTrue("crosshair on a target", Level.aimerX != Integer.MAX_VALUE);
        // the kill takes a few of the one shot a second
        display().keyPressed(SHOOT);
        // The kill is worth 12 points, so a score of 12 or more shows that it landed.
        assertTrue("kill points", until(() -> Level.score >= 12, 15000));
        display().keyReleased(SHOOT);
        assertTrue("ammo spent", Level.ammo < 200);
        // the HUD score counts up one an update to the kill points, which a late hit may still raise
        assertTrue("HUD score reaches the kill points",
                until(() -> get(MetalCommando.canvas, "score").equals(Level.score), 5000));
    }
}
