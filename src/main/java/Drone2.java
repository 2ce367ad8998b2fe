/**
 * Actor of type 2 with a kind, a cooldown counter and an active flag.
 */
public final class Drone2 extends Actor {

    public int kind;
    public int cooldown;
    public boolean active3;

    /**
     * Creates a drone of the given kind at the specified position.
     *
     * @param worldX
     *            world-space X coordinate
     * @param worldY
     *            world-space Y coordinate
     * @param kind
     *            type identifier
     */
    public Drone2(final int worldX, final int worldY, final int kind) {
        // Image 55 is cut into 32x32 frames. kind is stored unchanged; cooldown starts at 0 and
        // active3 starts true.
        super(ImageCache.loadImage(55 ), 32, 32);
        this.kind = kind;
        this.cooldown = 0;
        this.active3 = true;
        this.timer = 80;
        this.setPosition(worldX, worldY);
        this.targetable = false;
        this.type = 2;
    }
}
