/**
 * Builds a one-hit entity that wanders on a random timer and steps through its walking frames.
 * When it is killed, it is removed and leaves a coin behind. update drives both timers from the
 * elapsed time passed in, and takeDamage calls launch once health reaches zero.
 */
public final class Shooter3 extends Entity
{
    /**
     * Time left before the next random facing choice, reset each time to 1000 plus
     * Level.nextRandom(1000).
     */
    private int timer4;
    /**
     * Records which way the animation was moving when it reached state 2, so the frames run 0, 2,
     * 1, 2, 0 back and forth.
     */
    private boolean state2;

    public Shooter3(final int n, final int n2)
    {
        super(ImageCache.loadImage(51), 8, 16);
        this.state2 = false;
        this.setPosition(n, n2);
        this.health = 1;
        this.timer4 = 1000 + Level.nextRandom(1000);
        this.animationTimer = 160;
        this.passable = false;
    }

    final void takeDamage(final int n)
    {
        this.health -= n;
        if (this.health <= 0)
        {
            this.launch();
        }
    }

    final void launch()
    {
        Level.removeActor(this);
        // The coin is placed at the centre of the 8-by-16 frame.
        Level.addCoin(this.getX() + 4, this.getY() + 8);
    }

    final void update(final int timer4)
    {
        this.animationTimer -= timer4;
        this.timer4 -= timer4;
        if (this.animationTimer <= 0)
        {
            switch (this.state)
            {
                case 0:
                {
                    this.state = 2;
                    this.state2 = false;
                    break;
                }
                case 1:
                {
                    this.state = 2;
                    this.state2 = true;
                    break;
                }
                case 2:
                {
                    if (this.state2)
                    {
                        this.state = 0;
                        break;
                    }
                    this.state = 1;
                    break;
                }
            }
            this.animationTimer = 160;
        }
        if (this.timer4 <= 0)
        {
            // Only the results -2, -1, 1 and 2 change the facing; any other value keeps the
            // current facing for another period.
            switch (Level.nextRandom(3))
            {
                case -1:
                {
                    this.facing = 6;
                    break;
                }
                case -2:
                {
                    this.facing = 8;
                    break;
                }
                case 1:
                {
                    this.facing = 2;
                    break;
                }
                case 2:
                {
                    this.facing = 4;
                    break;
                }
            }
            this.timer4 = 1000 + Level.nextRandom(1000);
        }
        // Each facing moves one step and uses its own block of three frames, starting at 0 for 2,
        // 3 for 6, 6 for 8 and 9 for 4, offset by the animation state.
        switch (this.facing)
        {
            case 2:
            {
                this.moveInDirection(2, 1);
                this.setFrame(this.state);
                return;
            }
            case 4:
            {
                this.moveInDirection(4, 1);
                this.setFrame(9 + this.state);
                break;
            }
            case 6:
            {
                this.moveInDirection(6, 1);
                this.setFrame(3 + this.state);
                return;
            }
            case 8:
            {
                this.moveInDirection(8, 1);
                this.setFrame(6 + this.state);
                return;
            }
        }
    }
}
