/**
 * An untargetable, unhittable type-8 actor looping frames 0 to 2, whose timer starts at 100 plus a
 * random amount.
 */
public final class Drone extends Actor {
    public Drone (int x, int y) {
        super(ImageCache.loadImage(1), 16, 32);
        this.setPosition(x, y);
        this.setFrameSequence(new int[]{0, 1, 2});
        super.timer = 100 + Level.nextRandom(50);
        super.targetable = false;
        super.hittable = false;
        super.type = 8;
    }
}
