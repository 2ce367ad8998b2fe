import javax.microedition.lcdui.game.Sprite;

public final class Spark2 extends Sprite
{
    int life;
    boolean finished;

    public Spark2(final int n, final int n2)
    {
        super(ImageCache.loadImage(41), 8, 8);
        this.life = 40;
        this.finished = false;
        this.setPosition(n, n2);
    }

    /**
     * Each frame lasts 40 units of n. The spark is finished once the frame index passes 2.
     */
    final void tick(final int n)
    {
        this.life -= n;
        if (this.life <= 0)
        {
            this.nextFrame();
            if (this.getFrame() > 2)
            {
                this.finished = true;
            }
            this.life = 40;
        }
    }
}
