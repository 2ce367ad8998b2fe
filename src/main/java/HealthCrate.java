/**
 * Pickup actor of type 3, drawn with a 16x32 frame.
 * 装备类
 */
public final class HealthCrate extends Actor {

    /** Frames still to play, starts at 0. */
    public int framesLeft = 0;

    /**
     * Creates a crate at the given world position with
     * appropriate animation timing and non-targetable flag.
     *
     * @param worldX
     *            world-space X coordinate
     * @param worldY
     *            world-space Y coordinate
     */
    public HealthCrate(final int worldX, final int worldY) {
        // Image 36 is cut into 16x32 frames. type 3 is set after the superclass constructor has
        // run.
        super(ImageCache.loadImage(36), 16, 32);
        this.setPosition(worldX, worldY);
        this.timer = 40;
        this.targetable = false;
        this.type =3;
 }
}
