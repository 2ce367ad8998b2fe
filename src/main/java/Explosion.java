public final class Explosion extends Actor {
    public Explosion(int x, int y) {
        super(ImageCache.loadImage(0), 32, 32);
        this.setPosition(x, y);
        // Five frames, each held for a timer of 100, with hittable off.
        this.setFrameSequence(new int[]{0, 1, 2, 3, 4});
        super.timer = 100;
        super.targetable = false;
        super.hittable = false;
        super.type = 6;
    }
}
