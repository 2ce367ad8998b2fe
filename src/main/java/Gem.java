/**
 * A non-collidable pickup of kind 7 built from 8×8 frames of image 42; variants 1 to 3 select
 * frames 0 to 2, and any other variant keeps the default frame.
 */
public final class Gem extends Entity {
    int variant;

    public Gem(int x, int y, int v) {
        super(ImageCache.loadImage(42), 8, 8);
        setPosition(x, y);
        variant = v;

        switch (v) {
        case 1:
            setFrame(0);
            break;
        case 2:
            setFrame(1);
            break;
        case 3:
            setFrame(2);
            break;
        }

        collidable = false;
        kind = 7;
    }
}
