/**
 * A static, inactive, non-collidable scene object of kind 11, with image id p loaded at a frame
 * size from widthFor and heightFor, which are static so they can run inside the super call: 7 is
 * 32×16, 14 to 16 are 16×16, 17 and 18 are 32×32, 19 to 26 are 8×8, 28 is 16×16, and other ids get
 * 0×0. Ids 7 and 17 to 26 get Integer.MAX_VALUE life, 14 to 16 get 15, 28 gets 5, and other ids
 * keep the inherited life.
 */
public final class Prop extends Entity {
    public Prop(int p, int x, int y) {
        super(ImageCache.loadImage(p), widthFor(p), heightFor(p));
        setPosition(x, y);

        switch (p) {
        case 7:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            life = Integer.MAX_VALUE;
            break;
        case 14:
        case 15:
        case 16:
            life = 15;
            break;
        case 28:
            life = 5;
            break;
        }

        collidable = false;
        active = false;
        kind = 11;
    }

    private static int heightFor(int p) {
        int h = 0;
        switch (p) {
        case 7:
        case 14:
        case 15:
        case 16:
            h = 16;
            break;
        case 17:
        case 18:
            h = 32;
            break;
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            h = 8;
            break;
        case 28:
            h = 16;
            break;
        }
        return h;
    }

    private static int widthFor(int p) {
        int w = 0;
        switch(p) {
        case 7:
            w = 32;
            break;
        case 14:
        case 15:
        case 16:
            w = 16;
            break;
        case 17:
        case 18:
            w = 32;
            break;
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            w = 8;
            break;
        case 28:
            w = 16;
            break;
        }
        
        return w;
    }


}
