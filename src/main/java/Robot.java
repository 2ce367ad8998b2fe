/**
 * Robot enemy that walks around and now and then changes direction at
 * random. Leaves a blast when destroyed. Uses a 16x32 sprite.
 * 机器人类,游戏中机器人以最基本状态存在
 */
public final class Robot extends Actor {

    private int turnTimer;
    /** Which walking frame follows the middle frame. */
     private boolean facingLeft;

    /**
     * Creates a robot at the given world position with one hit point and a
     * random delay before its first direction change.
     *
     * @param worldX
     *            world-space X coordinate
     * @param worldY
     *            world-space Y coordinate
     */
    public Robot(final int worldX, final int worldY) {
        super(ImageCache.loadImage(51 ), 16, 32);
        this.facingLeft = false;
        this.setPosition(worldX, worldY);
        // One hit point, so any positive damage destroys the robot.
        this.hitPoints = 1;
        // Time in ms until the next random direction change.
        turnTimer = 1000 + Level.nextRandom(1000);
        this.timer = 160;
        this.targetable = false;
    }

    @Override
    public void takeDamage(final int damage) {
        this.hitPoints -= damage;
        if (this.hitPoints <= 0) {
            destroy();
        }
    }

    @Override
    public void destroy() {
        Level.removeActor(this);
        // The blast shows at the centre of the 16x32 sprite.
        Level.addBlastAt(this.getX() + 8, this.getY() + 16);
    }

    /**
     * Advances the walking animation, now and then picks a new direction at
     * random and moves the robot in its current direction.
     *
     * @param dt
     *            elapsed time in milliseconds since last frame
     */
    public void update(final int dt) {
        this.timer -= dt;
        turnTimer -= dt;
        if (this.timer <= 0) {
            // The walk cycle is 0, 2, 1, 2 at 160 ms per step. facingLeft records which end was
            // last, so the middle frame 2 leads to the other end.
            switch (this.animStep) {
                case 0:
                    this.animStep = 2;
                    this.facingLeft = false;
                    break;
                case 1:
                    this.animStep = 2;
                    this.facingLeft = true;
                    break;
                case 2:
                    if (this.facingLeft) {
                        this.animStep = 0;
                    } else {
                        this.animStep = 1;
                    }
                    break;
                default:
                    break;
            }
            this.timer = 160;
        }
        if (turnTimer <= 0) {
            // Any result other than -2, -1, 1 or 2 keeps the current direction.
            switch (Level.nextRandom(3)) {
                case -2:
                    this.direction = 8;
                    break;
                case -1:
                    this.direction = 6;
                    break;
                case 1:
                    this.direction = 2;
                    break;
                case 2:
                    this.direction = 4;
                    break;
                default:
                    break;
            }
            turnTimer = 1000 + Level.nextRandom(1000);
        }
        // Each direction uses a block of three frames starting at 0, 3, 6 or 9, so the image needs
        // 12 frames. Any other direction leaves the robot still and its frame unchanged.
        switch (this.direction) {
            case 2:
                this.moveInDirection(2, 1);
                setFrame(this.animStep);
                break;
            case 4:
                this.moveInDirection(4, 1);
                setFrame(9 + this.animStep);
                break;
            case 6:
                this.moveInDirection(6, 1);
                setFrame(3 + this.animStep);
                break;
            case 8:
                this.moveInDirection(8, 1);
                setFrame(6 + this.animStep);
                break;
            default:
                break;
        }
    }
}
