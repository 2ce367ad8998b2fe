import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Bullet extends Sprite {
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int damage;
    public boolean explodes = false;
    public boolean fromHero;

    public Bullet(Image image, int type) {
        super(image, 8, 8);
        // Each type owns four frames, played forward then back: type 1 gives 4,5,6,7,6,5.
        this.setFrameSequence(new int[]{type*4 + 0, type*4 + 1, type*4 + 2, type*4 + 3, type*4 + 2, type*4 + 1});
    }

    public final void step() {
        // x/y hold the position in hundredths of a pixel, dx/dy the per-step velocity
        x += dx;
        y += dy;
        this.setPosition(x / 100, y / 100);
        this.nextFrame();
    }
}
