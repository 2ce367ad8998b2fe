/**
 * Builds an impassable 8-by-8 entity of kind 9 at a given position with spawnGuard cleared.
 */
public final class Pellet extends Entity
{
    public Pellet(final int n, final int n2)
    {
        super(ImageCache.loadImage(39), 8, 8);
        this.setPosition(n, n2);
        this.spawnGuard = false;
        this.passable = false;
        this.kind = 9;
    }
}
