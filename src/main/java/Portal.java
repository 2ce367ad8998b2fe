/**
 * A blocking, untargetable type-5 actor that registers itself in Level.gates under its id. Its x
 * and y fields hold its centre less 16 on each axis, and lock keeps the given value.
 */
public final class Portal extends Actor {
    public int x, y, lock = 4;

    public Portal (int x, int y, int lock, int id) {
        super(ImageCache.loadImage(5), 64, 32);
        this.setPosition(x, y);
        super.timer = 150;
        super.passable = false;
        super.targetable = false;
        Level.gates.put(new Integer(id), this);
        this.x = this.getX() + super.width / 2 - 16;
        this.y = this.getY() + this.getHeight() / 2 - 16;
        this.lock = lock;
        super.type = 5;
    }
}
