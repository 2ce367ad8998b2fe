/**
 * Hostile enemy that walks toward and shoots at Level.hero. Each update refreshes a cached
 * line-of-sight flag every 500 ms. While alive, it re-aims its walking direction once a second and
 * fires one fireball at the hero when visible and the shot timer passes a difficulty threshold. It
 * walks toward a visible hero until within 64 px and shows recoil, walking or idle frames.
 * takeDamage calls destroy once, which clears alive, hostile and targetable; later updates then
 * play three destruction frames and append the turret to Level.actors once.
 */
public final class Turret2 extends Actor {
    /**
     * Milliseconds since the last shot, starting at 2 × Level.nextRandom(50).
     */
    private int shotTimer;
    private int aimTimer;

    /**
     * Last line-of-sight result; sightTimer decides when it is refreshed.
     */
    private boolean seesPlayer;
    private int sightTimer;
    /**
     * Updates left to show the recoil frame; set to 2 on each shot.
     */
    private short recoil;

    public boolean alive = true;  // false once the turret is destroyed

    /**
     * Direction of the walk cycle 0, 1, 2, 1, 0: true while counting up.
     */
    private boolean expanding;

    public Turret2(int x, int y) {
        super(ImageCache.loadImage(43), 16, 32);
        this.expanding = true;
        this.shotTimer = 2 * Level.nextRandom(50);
        this.aimTimer = 0;
        this.seesPlayer = false;
        this.sightTimer = 500;
        this.recoil = 0;
        this.setPosition(x, y);
        // Hit points grow with difficulty: 30 at difficulty 0, 50 at 2.
        super.hitPoints = 30 + Level.canvas.difficulty * 10;
        super.active = false;
        super.hostile = true;
        super.targetable = true;
    }

    public final void update(int elapsed) {
        // Line of sight is rechecked only every 500 ms; seesPlayer keeps the last result in between.
        this.sightTimer -= elapsed;
        if (this.sightTimer <= 0) {
            this.seesPlayer = this.canSeePlayer();
            this.sightTimer = 500;
        }
        if (this.alive) {
            this.aimTimer += elapsed;
            if (this.aimTimer > 999) {
                // The walking direction changes only after more than 999 ms, so it lags the hero;
                // shots pick their direction fresh below.
                this.direction = this.directionTo(Level.hero);
                this.aimTimer = 0;
            }

            int dx, dy;
            // fires more often on higher difficulty
            if (this.seesPlayer
                    && this.shotTimer > 1000 - Level.canvas.difficulty * 150) {
                // Each direction has its own muzzle offset and a base speed of 500 per moving axis
                // plus Level.nextRandom(100) jitter; direction 5 fires nothing, yet recoil and the
                // timer reset still apply.
                switch (this.directionToPoint(Level.hero.getX(), Level.hero
                        .getY())) {
                    case 1:
                        Level.spawnFireball(this.getX() - 7, this.getY() + 5,
                                -500 + Level.nextRandom(100), -500
                                        + Level.nextRandom(100), 4, 2, false);
                        break;

                    case 2:

                        Level.spawnFireball(this.getX() + 8, this.getY() - 5,
                                Level.nextRandom(100), -500
                                        + Level.nextRandom(100), 4, 2, false);
                        break;

                    case 3:
                        Level.spawnFireball(this.getX() + 16, this.getY() - 1,
                                500 + Level.nextRandom(100), -500
                                        + Level.nextRandom(100), 4, 2, false);
                        break;

                    case 4:
                        Level.spawnFireball(this.getX() - 5, this.getY() + 8,
                                -500 + Level.nextRandom(100), Level
                                        .nextRandom(100), 4, 2, false);
                        break;

                    case 5:
                    default:
                        break;
                    case 6:
                        Level.spawnFireball(this.getX() + 17, this.getY() + 10,
                                500 + Level.nextRandom(100), Level
                                        .nextRandom(100), 4, 2, false);
                        break;

                    case 7:
                        Level.spawnFireball(this.getX() - 5, this.getY() + 10,
                                -500 + Level.nextRandom(100), 500
                                        + Level.nextRandom(100), 4, 2, false);
                        break;

                    case 8:
                        Level.spawnFireball(this.getX() + 5, this.getY() + 17,
                                Level.nextRandom(100), 500
                                        + Level.nextRandom(100), 4, 2, false);
                        break;

                    case 9:
                        Level.spawnFireball(this.getX() + 17, this.getY() + 10,
                                500 + Level.nextRandom(100), 500
                                        + Level.nextRandom(100), 4, 2, false);
                }

                this.recoil = 2;
                this.shotTimer = 0;
            }

            // This is added after the check, so the elapsed time of a shot's update counts toward
            // the next shot.
            this.shotTimer += elapsed;
            dx = this.getX() - Level.hero.getX();
            dy = this.getY() - Level.hero.getY();
            boolean moving;
            // 4096 is 64 squared; the turret stops within 64 px of the hero or when it can't see
            // the hero.
            if (dx * dx + dy * dy > 4096 && this.seesPlayer) {
                this.moveInDirection(this.direction, 3);
                moving = true;
            } else {
                moving = false;
            }
            // active follows movement and chooses the walking animation over the idle frame below.
            this.active = moving;
            if (this.recoil > 0) {
                --this.recoil;
                // Recoil frames are 3, 15, 7 and 11 for directions 2, 4, 6 and 8; diagonals keep
                // the current frame.
                switch (this.direction) {
                    case 2:
                        this.setFrame(3);
                        break;

                    case 4:
                        this.setFrame(15);
                    case 5:
                    case 7:
                    case 9:
                    default:
                        break;

                    case 6:
                        this.setFrame(7);
                        break;

                    case 8:
                        this.setFrame(11);
                }
            } else {
                if (this.active) {
                    this.timer -= elapsed;
                    if (this.timer <= 0) {
                        this.timer = 150;
                        // Every 150 ms animStep steps 0, 1, 2, 1, 0, with expanding deciding which
                        // way to leave 1.
                        switch (this.animStep) {
                            case 0:
                                ++this.animStep;
                                this.expanding = true;
                                break;

                            case 1:
                                if (this.expanding) {
                                    ++this.animStep;
                                } else {
                                    --this.animStep;
                                }
                                break;

                            case 2:
                                --this.animStep;
                                this.expanding = false;
                        }
                    }

                    // Frame bases are 0, 12, 4 and 8 for directions 2, 4, 6 and 8, the same frames
                    // shown when idle.
                    switch (this.direction) {
                        case 2:
                            this.setFrame(this.animStep);
                            break;

                        case 4:
                            this.setFrame(12 + this.animStep);
                        case 5:
                        case 7:
                        case 9:
                        default:
                            break;

                        case 6:
                            this.setFrame(4 + this.animStep);
                            break;

                        case 8:
                            this.setFrame(8 + this.animStep);
                            break;
                    }
                } else {
                    switch (this.direction) {
                        case 2:
                            this.setFrame(0);
                            break;

                        case 4:
                            this.setFrame(12);
                        case 5:
                        case 7:
                        case 9:
                        default:
                            break;

                        case 6:
                            this.setFrame(4);
                            break;

                        case 8:
                            this.setFrame(8);
                    }
                }
            }
        } else {
            // After destroy, animStep advances every 80 ms through frames 17, 18 and 19. The next
            // update raises it to 4 and adds the turret to Level.actors, and after that this
            // branch does nothing.
            if (this.animStep < 3) {
                this.timer -= elapsed;
                if (this.timer <= 0) {
                    this.timer = 80;
                    ++this.animStep;
                    this.setFrame(16 + this.animStep);
                }
            } else if (this.animStep < 4) {
                ++this.animStep;
                Level.actors.addElement(this);
            }
        }
    }

    public final void takeDamage(int dmg) {
        // Damage keeps lowering hitPoints after destruction, but only a live turret calls
        // destroy, so destroy runs once.
        super.hitPoints -= dmg;
        if (this.alive && super.hitPoints <= 0) {
            this.destroy();
        }

    }

    public final void destroy() {
        this.alive = false;
        this.animStep = 0;
        this.timer = 80;
        // Clearing targetable drops the turret from scans that check that flag, such as Cannon's.
        this.hittable = false;
        super.hostile = false;
        super.targetable = false;
        // Zeroing the hero's retargetTimer ends its countdown now, so its next retarget check is
        // due at once.
        Level.hero.retargetTimer = 0;
        Level.score += 3;
        // A Spark drops only when Level.nextRandom(100 + 50 × difficulty) returns 0; the bound
        // widens to 150 at difficulty 1.
        if (Level.nextRandom(100 + Level.canvas.difficulty * 50) == 0) {
             Level.addActor(new Spark(this.getX(), this.getY()));
        }
    }
}
