public final class Trigger extends Actor {
    public boolean triggered=false;
    public int linkId;
    /**
     * Type 10; linkId is the gates key of the Portal passed to Level.startFollow.
     */
    public Trigger(int x, int y, int linkId) {
        super(ImageCache.loadImage(40), 16, 32);
        setPosition(x, y);
        setFrame(1);
        targetable = false;
        passable = false;
        this.linkId = linkId;
        type = 10;
    }
}
