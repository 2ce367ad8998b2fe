public final class Pickup2 extends Actor {

    public boolean rising = true;

    /**
     * Type 0 sparkle, not targetable; animates only while Level.alarmRaised.
     */
    public Pickup2(int imageId, int x, int y) {
        super(ImageCache.loadImage(imageId), 16, 16);
        setPosition(x, y);
        timer = 80;
        targetable = false;
        hittable = false;
        type = 0;
    }
}
