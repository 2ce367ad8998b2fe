import javax.microedition.lcdui.Image;

/**
 * Explosive that detonates when hit while armed.
 */
public final class Mine extends Entity {

    boolean    armed = true;
    
    public Mine(Image img, int x, int y) {
        super(img, 8, 16);
        setPosition(x, y);
        setFrame(0);
        // Inactive and not collidable; it reacts only to takeDamage while armed.
        active     = false;
        collidable = false;
        kind       = 4;
    }


}
