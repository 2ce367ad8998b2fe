/**
 * Token that blinks once the level has ended.
 */
public final class Coin2 extends Entity  {

    boolean blink = true;
    
    public Coin2(int number, int x, int y) {
        super(ImageCache.loadImage(number), 8, 8);
        setPosition(x, y);
        // The initial timer matches the 80-unit blink step used in update.
        timer = 80; collidable = false; returning = false;
        kind  = 0;
    }

}
