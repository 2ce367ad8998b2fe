import javax.microedition.lcdui.game.Sprite;

/**
 * Short flash effect sprite. Advances one animation frame every 40 ms and
 * is finished once it goes past frame 2.
 * 闪光特效类
 */
public final class FlashEffect extends Sprite {

    /** Milliseconds remaining before the next animation frame advances. */
    public int timer;
    /**True once the animation has completed and the effect should be removed. */
    public boolean finished;

    /**
     * Creates a flash sprite at the specified world coordinates.
     *
     * @param worldX
     *            world-space X coordinate of the sprite
     * @param worldY
     *            world-space Y coordinate of the sprite
     */
    public FlashEffect(final int worldX, final int worldY) {
        // Image 41 is cut into 16x32 frames.
        super(ImageCache.loadImage(41 ), 16, 32);
        timer = 40;
        finished = false;
        this.setPosition(worldX, worldY);
    }
    /**
     * Advances the animation state by one game tick.
     *
     * @param dt
     *            elapsed time in milliseconds since last frame
     */
    public final void tick(final int dt) {
        this.timer -= dt;
        if (this.timer <= 0) {
            this.nextFrame();
            // Frames 0 to 2 each last 40 ms. Sprite.nextFrame wraps around, so the image needs at
            // least four frames for this to ever become true.
            if (this.getFrame() > 2) {
                this.finished = true;
            }
            // The timer is reset rather than carried over, so at most one frame advances per tick.
            this.timer = 40;
        }
    }
}
