/**
 * Actor of type 9, sometimes left behind by a destroyed turret.
 * 电火花类
 */
public final class Spark extends Actor {

    /**
     * Creates a spark at the given world position.
     *
     * @param worldX
     *            world-space X coordinate
     * @param worldY
     *            world-space Y coordinate
     */
    public Spark(final int worldX, final int worldY) {
        // Image 39 is cut into 16x16 frames; the spark uses Actor type 9.
        super(ImageCache.loadImage(39 ), 16, 16);
        this.setPosition(worldX, worldY);
        this.hittable = false;
        this.targetable = false;
        this.type=9;
    }
}
