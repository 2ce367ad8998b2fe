/**
 * Stationary actor placed at a given position, not targetable and not passable, storing kind, with
 * timer 100 and type 1.
 */
public final class Pickup3 extends Actor {
    public boolean opening = false;
    public boolean opened = false;
    public int kind;

    /**
     * Draws image 2 in 32x32 frames.
     */
    public Pickup3(int x, int y, int kind) {
    super(ImageCache.loadImage(2), 32, 32);
    this.setPosition(x, y);
    super.timer = 100;
    super.targetable = false;
    this.kind = kind;
    super.passable = false;
    super.type = 1;
    }
}
