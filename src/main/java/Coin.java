/**
 * An untargetable type-7 actor on a 16-by-16 sheet; variants 1 to 3 show frames 0 to 2, and any
 * other variant keeps the default frame.
 */
public final class Coin extends Actor {
    public int variant;

    public Coin(int x, int y, int variant) {
        super(ImageCache.loadImage(42), 16, 16);
        this.setPosition(x, y);
        this.variant = variant;
        switch(variant){
            case 1:this.setFrame(0);break;
            case 2:this.setFrame(1);break;
            case 3:this.setFrame(2);break;
        }
        super.targetable = false;
        super.type = 7;
    }
}
