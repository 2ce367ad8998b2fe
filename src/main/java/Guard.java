/**
 * Builds an impassable entity of kind 3 at a given position, with 8-by-16 frames, animation timer
 * 40 and timer2 at zero.
 */
public final class Guard extends Entity
{
    int timer2;

    public Guard(final int n, final int n2)
    {
        super(ImageCache.loadImage(36), 8, 16);
        this.timer2 = 0;
        this.setPosition(n, n2);
        this.animationTimer = 40;
        this.passable = false;
        this.kind = 3;
    }
}
