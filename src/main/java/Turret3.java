/**
 * Turret that aims at the player and, while it can see the player, fires
 * in one of eight directions. Its strength and rate of fire grow with the
 * difficulty.
 * 大炮类
 */
public final class Turret3 extends Actor {

    /**
     * Counts up in milliseconds while the player is visible and fires once it reaches the
     * difficulty threshold; the constructor seeds it with a random offset from 30 so turrets
     * placed together do not fire in step.
     */
    private int shotTimer;
    /**
     * Decremented on every update and set to 3 after a shot, so it stays positive for the shot
     * update and the two updates after it, which is how long the firing frames show.
     */
    private int burstLeft;
    /**
     * Cached result of canSeePlayer, refreshed only when aimTimer runs out every 500 ms instead of
     * on every update.
     */
    private boolean canSee;
    private int aimTimer;
    private boolean alive;

    /**
     * Creates a turret at the given world position.
     *
     * @param worldX
     *            world-space X coordinate
     * @param worldY
     *            world-space Y coordinate
     */
    public Turret3(final int worldX, final int worldY) {
        super(ImageCache.loadImage(49), 32, 32);
        this.shotTimer = Level.nextRandom(30) + 30;
        this.burstLeft = 0;
        this.canSee = false;
        this.aimTimer = 500;
        this.alive = true;
        this.setPosition(worldX, worldY);
        this.timer = 40;
        // Health grows by 30 per difficulty step, for example difficulty 2 gives 80 + 60 = 140.
        this.hitPoints = 80 + Level.canvas.difficulty * 30;
        this.hostile = true;
        this.passable = false;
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
        // Guards against a repeated destroy, for instance from further damage, removing the turret
        // twice, adding a second explosion or raising score again.
        if (!this.alive) {
            return;
        }
        this.alive = false;
        Level.removeActor(this);
        // The explosion is added at the centre of the 32x32 turret.
        Level.addExplosionAt(this.getX() + 16, this.getY() + 16);
        Level.score += 9;
        Level.hero.retargetTimer = 0;
        // With difficulty 0 the divisor is 10, so a spark drops only when the random sum is a
        // multiple of 10, such as 60; higher difficulty widens the divisor and makes sparks rarer.
        if ((Level.nextRandom(50) + 50) % (10 + Level.canvas.difficulty * 5) == 0) {
            Level.addActor(new Spark(this.getX(), this.getY()));
        }
    }

    /**
     * Aims at the player, fires when ready and sets the matching frame.
     *
     * @param dt
     *            elapsed time in milliseconds since last frame
     */
    public void update(final int dt) {
        // This runs before the shot check, so a shot in this update sets the counter back to 3
        // after the decrement and the firing frame shows at once.
        this.burstLeft--;
        this.aimTimer -= dt;
        if (this.aimTimer <= 0) {
            this.canSee = canSeePlayer();
            this.aimTimer = 500;
        }
        // Direction is recomputed every update even when the player is not visible, so the idle
        // frame keeps turning toward the player.
        this.direction = this.directionToPoint(Level.hero
  				.getX(),
  				Level.hero.getY());
        if (this.canSee) {
            this.timer -= dt;
            // shotTimer grows only while canSee holds, so the countdown pauses, without resetting,
            // whenever sight is lost.
            this.shotTimer += dt;
            // The interval shrinks by 300 ms per difficulty step: 1200 ms at difficulty 0, 900 at
            // 1 and 600 at 2.
            if (this.shotTimer >= 1200 - Level.canvas.difficulty * 300) {
                int x, y, dx, dy;
                // Directions follow a keypad layout around the centre: 1, 2 and 3 point up-left,
                // up and up-right, 4 and 6 left and right, 7, 8 and 9 down-left, down and
                // down-right. Each case spawns the fireball at that side of the 32x32 body.
                switch (this.direction) {
                    case 1:
                        x = this.getX() - 5;
                        y = this.getY();
                        // Each moving axis gets a base speed of 400 in the facing sign plus a
                        // random amount up to 100, and the other axis only the random part, which
                        // adds a little spread to every shot.
                        dx = -400 + Level.nextRandom(100);
                        dy = -400 + Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    case 2:
                        x = this.getX() + 15;
                        y = this.getY() - 5;
                        dx = Level.nextRandom(100);
                        dy = -400 + Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    case 3:
                        x = this.getX() + 32;
                        y = this.getY() - 1;
                        dx = 400 + Level.nextRandom(100);
                        dy = -400 + Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    case 4:
                        x = this.getX() - 5;
                        y = this.getY() + 12;
                        dx = -400 + Level.nextRandom(100);
                        dy = Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    case 6:
                        x = this.getX() + 32;
                        y = this.getY() + 15;
                        dx = 400 + Level.nextRandom(100);
                        dy = Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    case 7:
                        x = this.getX() - 5;
                        y = this.getY() + 20;
                        dx = -400 + Level.nextRandom(100);
                        dy = 400 + Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    case 8:
                        x = this.getX() + 15;
                        y = this.getY() + 32;
                        dx = Level.nextRandom(100);
                        dy = 400 + Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    case 9:
                        x = this.getX() + 32;
                        y = this.getY() + 20;
                        dx = 400 + Level.nextRandom(100);
                        dy = 400 + Level.nextRandom(100);
                        Level.spawnFireballFull(x, y, dx, dy, 8, 0, false, true);
                        break;
                    default:
                        break;
                }
                // A direction outside these cases fires nothing, yet the timer still resets here
                // and the firing frames still play.
                this.shotTimer = 0;
                this.burstLeft = 3;
            }
        }
        // Firing frames are the idle frame for the same direction plus 8, for example direction 4
        // uses idle frame 2 and firing frame 10.
        if (this.burstLeft > 0) {
            switch (this.direction) {
                case 1:
                    setFrame(11);
                    break;
                case 2:
                    setFrame(12);
                    break;
                case 3:
                    setFrame(13);
                    break;
                case 4:
                    setFrame(10);
                    break;
                case 6:
                    setFrame(14);
                    break;
                case 7:
                    setFrame(9);
                    break;
                case 8:
                    setFrame(8);
                    break;
                case 9:
                    setFrame(15);
                    break;
                default:
                    break;
            }
        } else {
            // Idle frames 0 to 7 are used once burstLeft reaches zero or below.
            switch (this.direction) {
                case 1:
                    setFrame(3);
                    break;
                case 2:
                    setFrame(4);
                    break;
                case 3:
                    setFrame(5);
                    break;
                case 4:
                    setFrame(2);
                    break;
                case 6:
                    setFrame(6);
                    break;
                case 7:
                    setFrame(1);
                    break;
                case 8:
                    setFrame(0);
                    break;
                case 9:
                    setFrame(7);
                    break;
                default:
                    break;
            }
        }
    }
}
