/**
 * Shooting enemy that overrides Actor's update, takeDamage and destroy instead of using a type
 * branch. Each update refreshes line of sight every 500 units and the four-way facing after each
 * 1000 or so, fires a fireball when sight and a difficulty-scaled charge allow, walks towards the
 * hero while farther than 80 px, then picks an animation frame. Frames come in blocks of four per
 * facing: 0 down, 4 right, 8 up, 12 left. Hit points reaching 0 lead to destroy, which scores,
 * removes the enemy and may add a Spark.
 */
public final class ShooterEnemy extends Actor {

    public boolean alive = true;
    /**
     * Counts updates, not time: set to 2 after a shot and lowered once per update, so the attack
     * pose shows for two updates.
     */
    private short attackTimer = 0;
    private boolean steppingUp = true;
    /**
     * Starts at a random offset, then accumulates delta until the firing threshold is passed.
     */
    private int shotCharge = 2 * Level.nextRandom(50);
    private int thinkTimer = 0;
    private boolean seesPlayer = false;
    private int retargetTimer = 500;

    public ShooterEnemy(int x, int y) {
        super(ImageCache.loadImage(44), 32, 32);
        setPosition(x, y);
        // 70 plus 30 per difficulty level: 130 at difficulty 2.
        hitPoints = 70 + ((Level.canvas.difficulty) * 30);
        hostile = true;
    }

    public final void takeDamage(int i) {
        hitPoints -= i;

        // alive stops a second destroy when hits keep arriving after death.
        if (alive && hitPoints <= 0) {
            destroy();
        }
    }

    public final void destroy() {
        alive = false;
        Level.removeActor(this);
        Level.addExplosionAt(getX() + 16, getY() + 16);
        Level.score += 12;
        Level.hero.retargetTimer = 0;

        // Sometimes spawn a spark
        if ((Level.nextRandom(50) + 50) % (20 + (Level.canvas.difficulty * 10)) == 0) {
            Level.addActor(new Spark(getX(), getY()));
        }
    }

    public final void update(int delta) {
        retargetTimer -= delta;
        if (retargetTimer <= 0) {
            // canSeePlayer walks the grid, so it runs only when this countdown expires; seesPlayer
            // keeps its old value between checks.
            seesPlayer = canSeePlayer();
            retargetTimer = 500;
        }

        if (alive) {
            thinkTimer += delta;
            // direction comes from directionTo, so it is always 2, 4, 6 or 8, and it first changes
            // only once more than 999 units have passed.
            if (thinkTimer > 999) {
                direction = directionTo(Level.hero);
                thinkTimer = 0;
            }

            // Fires when the charge exceeds 950 minus 120 per difficulty level: 830 at difficulty
            // 1.
            if (seesPlayer && shotCharge > 950 - Level.canvas.difficulty * 120) {
                // Fire from the side facing the player, with some random spread
                switch (directionToPoint(Level.hero.getX(), Level.hero.getY())) {
                    // The shot aims from the enemy's centre to the hero's top-left corner; each
                    // case spawns the fireball just outside that side with a base speed of 400 per
                    // moving axis plus a random term.
                    case 1:
                        Level.spawnFireball(getX() - 5, getY() + 10, -400 + Level.nextRandom(100), -400 + Level.nextRandom(100), 6, 0, false);
                        break;

                    case 2:
                        Level.spawnFireball(getX() + 15, getY() - 5, Level.nextRandom(100), -400 + Level.nextRandom(100), 6, 0, false);
                        break;

                    case 3:
                        Level.spawnFireball(getX() + 32, getY() - 1, 400 + Level.nextRandom(100), -400 + Level.nextRandom(100), 6, 0, false);
                        break;

                    case 4:
                        Level.spawnFireball(getX() - 5, getY() + 15, -400 + Level.nextRandom(100), Level.nextRandom(100), 6, 0, false);
                        break;

                    case 6:
                        Level.spawnFireball(getX() + 32, getY() + 15, 400 + Level.nextRandom(100), Level.nextRandom(100), 6, 0, false);
                        break;

                    case 7:
                        Level.spawnFireball(getX() - 5, getY() + 20, -400 + Level.nextRandom(100), 400 + Level.nextRandom(100), 6, 0, false);
                        break;

                    case 8:
                        Level.spawnFireball(getX() + 15, getY() + 32, Level.nextRandom(100), 400 + Level.nextRandom(100), 6, 0, false);
                        break;

                    case 9:
                        Level.spawnFireball(getX() + 32, getY() + 20, 400 + Level.nextRandom(100), 400 + Level.nextRandom(100), 6, 0, false);
                        break;
                }

                // Charge restarts at 0, and this call's delta is added just below.
                shotCharge = 0;
                attackTimer = 2;
            }

            shotCharge += delta;
            int sqDist = (getX() - Level.hero.getX()) * (getX() - Level.hero.getX()) + (getY() - Level.hero.getY()) * (getY() - Level.hero.getY());
            // Moves only while seeing the player and more than 80 px away (6400 = 80 squared);
            // step 2 becomes 2 px up or sideways and 1 px straight down after moveInDirection's
            // scaling.
            if (sqDist > (80 * 80) && seesPlayer) {
                moveInDirection(direction, 2);
                active = true;
            } else {
                active = false;
            }

            if (attackTimer > 0) {
                attackTimer--;
                switch (direction) {
                    case 4:
                        setFrame(12);
                        break;
                    case 6:
                        setFrame(4);
                        break;
                    case 2:
                        setFrame(8);
                        break;
                    case 8:
                        setFrame(0);
                        break;
                }
            } else if (active) {
                timer -= delta;
                if (timer <= 0) {
                    timer = 150;
                    // animStep bounces 1, 2, 3, 2, 1 every 150 units; the initial 0 is moved to 1
                    // by the default case.
                    switch (animStep) {
                        case 3:
                            animStep--;
                            steppingUp = false;
                            break;
                        case 1:
                            animStep++;
                            steppingUp = true;
                            break;
                        case 2:
                            if (steppingUp) {
                                animStep++;
                            } else {
                                animStep--;
                            }
                            break;

                        default:
                            animStep = 1;
                            break;
                    }
                }
                switch (direction) {
                    case 4:
                        setFrame(12 + animStep);
                        break;
                    case 6:
                        setFrame(4 + animStep);
                        break;
                    case 2:
                        setFrame(8 + animStep);
                        break;
                    case 8:
                        setFrame(0 + animStep);
                        break;
                }
            } else {
                // Standing still shows the second frame of the facing's block.
                switch (direction) {
                    case 4:
                        setFrame(13);
                        break;
                    case 6:
                        setFrame(5);
                        break;
                    case 2:
                        setFrame(9);
                        break;
                    case 8:
                        setFrame(1);
                        break;
                }
            }
        }
    }
}
