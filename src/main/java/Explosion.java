public final class Explosion extends Actor {
    public Explosion(int x, int y) {
        super(ImageCache.loadImage(0), 32, 32);
        this.setPosition(x, y);
        // Five frames, each held for a timer of 100, with reversing off.
        this.setFrameSequence(new int[]{0, 1, 2, 3, 4});
        super.timer = 100;
        super.collidable = false;
        super.reversing = false;
        super.type = 6;
    }
}
