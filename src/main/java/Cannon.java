/*
 * Drives a 32x32 actor that fights by aiming and shooting at other actors. Each update ticks down
 * invincibility and re-picks the best target from the tile buckets around the camera every 500 ms.
 * It then eases the screen crosshair in Level.aimerX and aimerY toward that target. Next it either
 * fires a weapon volley when the cooldown allows or walks along aimDir, and finally picks the
 * sprite frame from aimDir and pose. takeDamage feeds destroy, which sets Level.deathCounter, and
 * update reads that back to stop firing and moving.
 */
import javax.microedition.lcdui.Image;

public final class Cannon extends Actor {
    public boolean alive;
    /**
     * Pose within a direction's six frames: 0 to 3 walking, 4 aiming or standing, 5 only on an
     * update that fires.
     */
    private short pose;
    /**
     * Direction as read from the fallback shot velocities: 1 up-left, 2 up, 3 up-right, 4 left, 6
     * right, 7 down-left, 8 down, 9 down-right; 0 and 5 match no case, so they spawn no shots and
     * set no frame.
     */
    public short aimDir;
    public boolean moving;
    public boolean firing;
    /**
     * Milliseconds left before the walk pose advances; reloaded to 150.
     */
    private int walkTimer;
    /**
     * Milliseconds until the next volley may fire; it keeps dropping below zero while idle.
     */
    public int fireCooldown;
    /**
     * Milliseconds until the next target scan.
     */
    public int retargetTimer;
    /**
     * Result of the last scan, or null; while firing it also sets aimDir and the shot direction.
     */
    public Actor target;
    public int health;
    public int weaponType;
    public boolean hasKey1;
    public boolean hasKey2;
    public boolean hasKey3;
    /**
     * Updates left during which takeDamage ignores hits.
     */
    public int invincibleTimer;
    /**
     * Pixels moved per update while walking.
     */
    public int moveStep;

    /**
     * Starts alive with 100 health and weapon 2, the one weapon among 0 to 4 that spends no ammo;
     * aimDir 0 matches no frame case, so update sets no frame until a real direction is assigned.
     */
    public Cannon(Image image) {
        super(image, 32, 32);     //frame dim == w,h
        this.aimDir = 0;
        this.moving = false;
        this.firing = false;
        this.alive = true;
        this.pose = 0;
        this.walkTimer = 150;
        this.fireCooldown = 80;
        this.retargetTimer = 500;
        this.target = null;
        this.health = 100;
        this.weaponType = 2;
        this.hasKey1 = false;
        this.hasKey2 = false;
        this.hasKey3 = false;
        this.invincibleTimer = 0;
        this.moveStep = 6;
    }

    /**
     * Only the first call acts; clearing alive keeps later damage from spawning another effect.
     */
    public final void destroy() {
        if (this.alive) {
            // The explosion is centred on the sprite, half its width and height past its top-left
            // corner.
            Level.addExplosionAt(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2);
            this.setVisible(false);
            this.alive = false;
            Level.deathCounter = 1;
            // Clears any speed change and leftover invincibility so neither carries past death.
            this.moveStep = 6;
            this.invincibleTimer = 0;
        }

    }

    /**
     * Health can go negative, and any hit that leaves it at zero or below calls destroy.
     */
    public final void takeDamage(int damage) {
        // While invincibleTimer is positive, damage is ignored.
        if (this.invincibleTimer <= 0) {
            this.health -= damage;
            if (this.health <= 0) {
                this.destroy();
            }

        }
    }

    public final void update(int elapsed) {
        // invincibleTimer counts updates, not milliseconds. When it runs out, moveStep returns to
        // 6.
        if (this.invincibleTimer > 0) {
            --this.invincibleTimer;
        } else if (this.moveStep != 6) {
            this.moveStep = 6;
        }

        // Scan rows run from two 16 px rows above the camera top (at least row 0) to two rows past
        // the screen bottom, clamped to the bucket count; with cameraY 160 and a 320 px canvas
        // that is rows 8 through 31.
        int lastRow = Math.min(
                Level.cameraY / 16 + Level.canvas.getHeight() / 16 + 2,
                Level.tileBuckets.length);
        // the target is only re-picked every 500 ms
        this.retargetTimer -= elapsed;
        if (this.retargetTimer <= 0) {
            // bestScore starts at 0, so a winner must score above zero: a non-hostile candidate
            // over 1000 px away (distSq above 1000000) scores 0 and is never picked. The strict
            // comparison keeps the earliest of tied candidates.
            int bestScore = 0;
            this.target = null;

            for (int row = Math.max(Level.cameraY / 16 - 2, 0); row < lastRow; ++row) {
                int size = Level.tileBuckets[row].size();
                for (int i = 0; i < size; ++i) {
                    Actor candidate;
                    if ((candidate = (Actor) Level.tileBuckets[row]
                            .elementAt(i)) != this && candidate.targetable) {
                        // Offsets run from this sprite's centre (16 is half its 32 px size) to the
                        // candidate's centre.
                        int dx = candidate.getX()
                                + candidate.width / 2
                                - this.getX() - 16;
                        int dy = candidate.getY()
                                + candidate.getHeight() / 2
                                - this.getY() - 16;
                        // Score falls with squared distance: at 100 px (distSq 10000) a plain
                        // candidate scores 100 and a hostile one 100100. Only candidates inside the
                        // camera's horizontal span that pass canSeePlayer compete.
                        int distSq = Math.max(1, dx * dx + dy * dy);
                        int score;

                        // hostile targets are prioritised
                        if (candidate.getX() + candidate.width >= Level.cameraX
                                && candidate.getX() <= Level.cameraX
                                + GameScreen.screenWidth()
                                && candidate.canSeePlayer()
                                && (score = candidate.hostile ? 1000000 / distSq + 100000 : 1000000 / distSq) > bestScore) {
                            bestScore = score;
                            this.target = candidate;
                        }
                    }
                }
            }

            // The timer resets after every scan, whether or not a target was found.
            this.retargetTimer = 500;
        }

        // Integer.MAX_VALUE in Level.aimerX means no crosshair. The crosshair snaps to the target
        // the first time, then closes a third of the gap per update, so a 30 px gap shrinks by 10.
        // Once within about 3 px (squared distance under 10) it snaps exactly. Values are screen
        // coordinates, hence the camera offsets.
        if (this.target == null) {
            Level.aimerX = Integer.MAX_VALUE;
        } else if (Level.aimerX == Integer.MAX_VALUE) {
            // On first sighting the crosshair jumps straight to the target's centre minus 16,
            // converted to screen space, with no easing.
            Level.aimerX = this.target.getX() + this.target.width / 2 - 16 - Level.cameraX;
            Level.aimerY = this.target.getY() + this.target.getHeight() / 2
                    - 16 - Level.cameraY;
        } else {
            int dx = this.target.getX() + this.target.width / 2
                    - Level.cameraX - Level.aimerX - 16;
            int dy = this.target.getY() + this.target.getHeight() / 2
                    - Level.cameraY - Level.aimerY - 16;
            // Integer division truncates toward zero, so a 1 or 2 px gap never moves the crosshair
            // and the snap below closes it. For dx 2 and dy 2 the step is 0, and the pre-step
            // distSq of 8 triggers the snap.
            Level.aimerX += dx / 3;
            Level.aimerY += dy / 3;
            if (dx * dx + dy * dy < 10) {
                Level.aimerX = this.target.getX() + this.target.width / 2 - 16 - Level.cameraX;
                Level.aimerY = this.target.getY() + this.target.getHeight() / 2
                        - 16 - Level.cameraY;
            }
        }

        // Any nonzero deathCounter cancels firing and moving; destroy sets it to 1.
        if (Level.deathCounter != 0) {
            this.firing = false;
            this.moving = false;
        }

        // The cooldown keeps running down while not firing, so a charge that begins after a long
        // wait can fire at once.
        this.fireCooldown -= elapsed;
        if (this.firing) {
            if (this.target != null) {
                // While firing, aimDir faces the target's top-left corner, which sets both the
                // muzzle offset and the frame.
                this.aimDir = this.directionToPoint(
                        this.target.getX(), this.target.getY());
            }

            this.pose = 4;
            // Pose 4 holds between shots; pose 5 shows only on updates that fire.
            if (this.fireCooldown <= 0) {
                this.pose = 5;
                // A weaponType outside 0 to 4 leaves damage 0, spread 0 and one shot, and spends
                // no ammo.
                int damage = 0;
                int spread = 0;
                int variant = 0;
                int cooldown = 0;
                int shots = 1;
                boolean explodes = false;    // params to pass into fireball constructor
                // Every weapon except 2 spends one Level.ammo per volley. Weapon 1 fires 2 shots
                // per volley and weapon 4 fires 3.
                switch (this.weaponType) {
                    case 0:
                        spread = 150;
                        damage = 13;
                        variant = 1;
                        cooldown = 100;
                        Level.ammo--;
                        break;

                    case 1:
                        shots = 2;
                        spread = 140;
                        damage = 50;
                        variant = 1;
                        cooldown = 700;
                        Level.ammo--;
                        break;

                    case 2:
                        spread = 100;
                        damage = 10;
                        variant = 3;
                        cooldown = 160;
                        break;

                    case 3:
                        explodes = true;
                        spread = 60;
                        damage = 30;
                        variant = 0;
                        cooldown = 400;
                        Level.ammo--;
                        break;

                    case 4:
                        shots = 3;
                        spread = 170;
                        damage = 20;
                        variant = 3;
                        cooldown = 650;
                        Level.ammo--;
                }

                for (int shot = 0; shot < shots; ++shot) {
                    int spawnX;
                    int spawnY;
                    int velX;
                    int velY;
                    if (this.target != null) {
                        // The aim runs from this sprite's centre to the target's centre, scaled by
                        // 100. Each loop pass cuts it by a fifth: 30 px right gives 3000, then
                        // 2400, 1920, 1536, 1228 and 982, which fits. Short aims are not
                        // lengthened, so a target 5 px away yields 500.
                        int aimX = (this.target.getX() + this.target.width / 2 - this.getX() - 16) * 100;
                        int aimY = (this.target.getY() + this.target.getHeight() / 2 - this.getY() - 16) * 100;

                        // shrink the aim vector until its length is at most 1000
                        while (aimX * aimX + aimY * aimY > 1000000) {
                            aimX = aimX * 1000 / 1250;
                            aimY = aimY * 1000 / 1250;
                        }

                        // Even with a target, the muzzle offset comes from aimDir; aimDir 0 or 5
                        // skips this shot, though the volley's ammo and cooldown are still spent.
                        switch (this.aimDir) {
                            case 1:
                                spawnX = this.getX() + 7;
                                spawnY = this.getY();
                                break;

                            case 2:
                                spawnX = this.getX() + 16;
                                spawnY = this.getY();
                                break;

                            case 3:
                                spawnX = this.getX() + 24;
                                spawnY = this.getY();
                                break;

                            case 4:
                                spawnX = this.getX();
                                spawnY = this.getY();
                                break;

                            case 5:
                            default:
                                continue;

                            case 6:
                                spawnX = this.getX() + 24;
                                spawnY = this.getY() + 7;
                                break;

                            case 7:
                                spawnX = this.getX() + 2;
                                spawnY = this.getY() + 7;
                                break;

                            case 8:
                                spawnX = this.getX() + 10;
                                spawnY = this.getY() + 24;
                                break;

                            case 9:
                                spawnX = this.getX() + 24;
                                spawnY = this.getY() + 24;
                                break;
                        }

                        // Each axis gets its own Level.nextRandom(spread) jitter, so each shot of
                        // a multi-shot volley flies a little differently.
                        velX = aimX + Level.nextRandom(spread);
                        velY = aimY + Level.nextRandom(spread);
                    } else {
                        // Without a target, each direction fires at a fixed 1000 per moving axis
                        // plus jitter.
                        switch (this.aimDir) {
                            case 1:
                                spawnX = this.getX() + 7;
                                spawnY = this.getY();
                                velX = -1000 + Level.nextRandom(spread);
                                velY = -1000 + Level.nextRandom(spread);
                                break;

                            case 2:
                                spawnX = this.getX() + 16;
                                spawnY = this.getY();
                                velX = Level.nextRandom(spread);
                                velY = -1000 + Level.nextRandom(spread);
                                break;

                            case 3:
                                spawnX = this.getX() + 24;
                                spawnY = this.getY();
                                velX = 1000 + Level.nextRandom(spread);
                                velY = -1000 + Level.nextRandom(spread);
                                break;

                            case 4:
                                spawnX = this.getX();
                                spawnY = this.getY();
                                velX = -1000 + Level.nextRandom(spread);
                                velY = Level.nextRandom(spread);
                                break;

                            case 5:
                            default:
                                continue;

                            case 6:
                                spawnX = this.getX() + 24;
                                spawnY = this.getY() + 7;
                                velX = 1000 + Level.nextRandom(spread);
                                velY = Level.nextRandom(spread);
                                break;

                            case 7:
                                spawnX = this.getX() + 2;
                                spawnY = this.getY() + 7;
                                velX = -1000 + Level.nextRandom(spread);
                                velY = 1000 + Level.nextRandom(spread);
                                break;

                            case 8:
                                spawnX = this.getX() + 10;
                                spawnY = this.getY() + 24;
                                velX = Level.nextRandom(spread);
                                velY = 1000 + Level.nextRandom(spread);
                                break;

                            case 9:
                                // Direction 9 spawns here and continues, with the same arguments
                                // the shared spawn below would use.
                                Level.spawnFireballFull(this.getX() + 24, this.getY() + 24,
                                        1000 + Level.nextRandom(spread), 1000 + Level.nextRandom(spread),
                                        damage, variant, true, explodes);
                                continue;
                        }
                    }

                    Level.spawnFireballFull(spawnX, spawnY, velX, velY, damage, variant, true, explodes);
                }

                // Any overshoot below zero is dropped, so the next volley waits the full cooldown.
                this.fireCooldown = cooldown;
            }

            // This check runs on every firing update, not only after a volley.
            if (Level.ammo <= 0) {
                this.weaponType = 2; // revert to the basic weapon when out of ammo
            }
        } else {
            // While moving without firing, pose cycles 0 to 3 every 150 ms and the cannon
            // moves along aimDir by moveStep.
            if (this.moving) {
                this.walkTimer -= elapsed;
                if (this.walkTimer <= 0) {
                    ++this.pose;
                    if (this.pose > 3) {
                        this.pose = 0;
                    }

                    this.walkTimer = 150;
                }

                // moveInDirection runs on every moving update, so speed is moveStep pixels per
                // update, while walkTimer paces only the animation.
                this.moveInDirection(this.aimDir, this.moveStep);
            } else {
                // Standing still reuses the aiming pose.
                this.pose = 4;
            }

        }
        // Each direction owns six frames: 0-3 moving, 4 aiming, 5 shooting. Bases are 2 at 0, 3 at
        // 6, 6 at 12, 9 at 18, 8 at 24, 7 at 30, 4 at 36 and 1 at 42.
        switch (this.aimDir) {
            case 1:
                this.setFrame(42 + this.pose);
                break;
            case 2:
                this.setFrame(this.pose);
                break;
            case 3:
                this.setFrame(6 + this.pose);
                break;
            case 4:
                this.setFrame(36 + this.pose);
                break;
            case 5:
            // aimDir 0 or 5 leaves the current frame in place.
            default:
                break;

            case 6:
                this.setFrame(12 + this.pose);
                break;
            case 7:
                this.setFrame(30 + this.pose);
                break;
            case 8:
                this.setFrame(24 + this.pose);
                break;

            case 9:
                this.setFrame(18 + this.pose);

        }


    }
}
