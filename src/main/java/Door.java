/*
 * Type 4 door, 16x32 frames, blocking, untargetable; Actor.takeDamage destroys it while locked,
 * which unlocks it.
 */
import javax.microedition.lcdui.Image;

public final class Door extends Actor {

    public boolean locked = true;

    public Door(Image spriteImg, int x, int y) {
        super(spriteImg, 16, 32);
        setPosition(x, y);
        setFrame(0);
        passable = false;
        targetable = false;
        type = 4;
    }
}
