/**
 * Power up actors can be picked up for score, keys and weapons.
 */
public final class Powerup extends Entity {

    boolean    triggered = false;
    boolean    consumed  = false;
    int        effectType;
    
    public Powerup(int x, int y, int effect) {
        super(ImageCache.loadImage(2), 16,16);
        setPosition(x, y);
        // The initial timer matches the 100-unit frame step of the pickup animation.
        timer = 100;
        collidable = false;
        effectType = effect;
        active     = false;
        kind       = 1;
    }
}
