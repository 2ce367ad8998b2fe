public final class Pickup3 extends Actor {
    public boolean active2 = false;
    public boolean hidden = false;
    public int kind;

    /**
     * Draws image 2 in 32x32 frames; data is the x position.
     */
    public Pickup3(int data, int y, int kind) {
    super(ImageCache.loadImage(2), 32, 32);
    this.setPosition(data , y);
    super.timer = 100;
    super.targetable = false;
    this.kind = kind;
    super.passable = false;
    super.type = 1;
    }
}
