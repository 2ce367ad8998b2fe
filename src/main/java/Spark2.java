import javax.microedition.lcdui.game.Sprite;

public final class Spark2 extends Sprite
{
    int life;
    boolean finished;

    public Spark2(final int x, final int y)
    {
        super(ImageCache.loadImage(41), 8, 8);
        this.life = 40;
        this.finished = false;
        this.setPosition(x, y);
    }

    /**
     * Each frame lasts 40 time units. The spark is finished once the frame index passes 2.
     */
    final void tick(final int elapsed)
    {
        this.life -= elapsed;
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
