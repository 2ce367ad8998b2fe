/**
 * Actor of type 2 that sweeps range pixels right and back, with its offset and heading.
 */
public final class Drone2 extends Actor {

    public int range;
    public int offset;
    public boolean movingRight;

    /**
     * Creates a drone with the given range at the specified position.
     *
     * @param worldX
     *            world-space X coordinate
     * @param worldY
     *            world-space Y coordinate
     * @param range
     *            width of the sweep in pixels
     */
    public Drone2(final int worldX, final int worldY, final int range) {
        // Image 55 is cut into 32x32 frames. range is stored unchanged; offset starts at 0 and
        // movingRight starts true.
        super(ImageCache.loadImage(55 ), 32, 32);
        this.range = range;
        this.offset = 0;
        this.movingRight = true;
        this.timer = 80;
        this.setPosition(worldX, worldY);
        this.targetable = false;
        this.type = 2;
    }
}
