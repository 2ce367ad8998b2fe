/**
 * Small explosion animation centered on the given point. Advances one frame
 * every 80 ms and is finished once it goes past frame 3.
 * 爆炸类
 */
public final class Blast extends Particle2 {

    /** Milliseconds remaining before the next animation frame advances. */
    private  int timer;

    /**
     * Creates a blast at the given world position.
     *
     * @param worldX
     *            world-space X coordinate
     * @param worldY
     *            world-space Y coordinate
     */
    public Blast(final int worldX, final int worldY) {
        super(ImageCache.loadImage(46 ), 16, 16);
        // Subtracting half of 16 centres the sprite on the given point.
        this.setPosition(worldX - 8, worldY - 8);
        this.timer = 80;
    }

    @Override
    public void update(final int dt) {
        this.timer -= dt;
        if (this.timer <= 0) {
            this.nextFrame();
            // Frames 0 to 3 each last 80 ms. Sprite.nextFrame wraps, so image 46 needs at least
            // five frames for this to ever become true.
            if (this.getFrame() > 3) {
                this.finished = true;
            }
            this.timer = 80;
        }
    }
}
