/*
 * A 16×16 enemy whose life grows with difficulty. Every 500 ms it rechecks line of sight to the
 * player. About every second it turns toward the player, or in a random direction after repeated
 * blocked moves. While it can see the player, it walks toward them when far and attacks when near.
 * The state flags feed one shared timer and a phase that drives the frame choice at the end of
 * update.
 */
import javax.microedition.lcdui.game.Sprite;

public final class Shooter extends Entity {
    private boolean inRange = false;
    private boolean reverse = false;
    private boolean shooting = false;
    private int fireCooldown = 500;
    private int phase;
    private int blockedSteps = 0;
    private boolean shifted = false;
    private int moveTimer = 0;

    public Shooter(int x, int y) {
        super(ImageCache.loadImage(48), 16, 16);
        setPosition(x, y);
        life = 40 + Level.game.difficulty * 20;
        solid = true;
    }

    void takeDamage(int damage) {
        life -= damage;
        if (life <= 0) {
            launch();
        }
    }

    /**
     * On death it drops a coin at its centre, adds 4 to Level.reserved and clears the player's
     * fire cooldown, then drops a Pellet only when nextRandom returns 0, a range that widens by 50
     * per difficulty level.
     */
    void launch() {
        Level.removeActor(this);
        Level.addCoin(getX() + 8, getY() + 8);
        Level.reserved += 4;

        Level.player.fireCooldown = 0;

        int seed = Level.nextRandom(100 + Level.game.difficulty * 50);
        
        if (seed == 0) {
            Level.addActor(new Pellet(getX(), getY()));
        }
    }

    void update(int dt) {
        // update fire cooldown timer
        fireCooldown -= dt;
        if (fireCooldown <= 0) {
            // Test for Player line of sight
            shooting = hasLineOfSight();
            fireCooldown = 500;
        }

        moveTimer += dt;
        if (moveTimer > 999) {

            short face = directionTo(Level.player);

            // After more than two moves in a row fail, one random facing replaces the one toward
            // the player, and the count starts again.
            if (blockedSteps > 2) {
                switch(Math.abs(Level.nextRandom(4))) {
                case 0:
                    face = 8;
                    break;
                case 1:
                    face = 2;
                    break;
                case 2:
                    face = 6;
                    break;
                case 3:
                    face = 4;
                    break;
                }
                blockedSteps = 0;
            }

            // While facing 6 the sprite sits 32 px to the right; shifted ensures the offset is
            // added once and taken off once when the facing changes.
            if (face == 6) {
                if (!shifted) {
                    setPosition(getX() + 32, getY());
                    shifted = true;
                }
            }
            else if (shifted){
                setPosition(getX() - 32, getY());
                shifted = false;
            }

            direction = face;
            moveTimer = 0;

        }

        if (shooting) {
            int x, y, d;
            x = getX() - Level.player.getX();
            y = getY() - Level.player.getY();
            d = x * x + y * y;

            // 400 * 2 compares squared distance with 800, about 28 px; an offset of (20, 20) gives
            // 800, which counts as in range.
            if (d > 400 * 2) {
                if (moveInDirection(direction, 4)) {
                    blockedSteps = 0;
                }
                else {
                    blockedSteps++;
                }
                moving = true;
                inRange = false;
            }
            else {
                // The animation block below resets timer to exactly 150 when a step ends, and that
                // comes after this check, so the player is hurt once per animation step, on the
                // update after each reset.
                inRange = true;
                // attack
                if (timer == 150) {
                    Level.player.takeDamage(Level.game.difficulty + 1);
                }               
            }
        }
        else {
            moving = false;
            inRange = false;
        }

        // In range the timer runs at double speed. Phase bounces 0, 1, 2, 1, 0 because reverse
        // flips at either end.
        if (inRange) {
            timer -= dt * 2;
            if (timer <= 0) {
                timer = 150;
                if (phase <= 0) {
                    reverse = false;
                }
                else if (phase >= 2) {
                    reverse = true;
                }
                if (reverse)
                    phase--;
                else
                    phase++;
            }
        }
        else if(moving) {
            timer -= dt;
            if (timer <= 0) {
                timer = 150;
                if (phase <= 0) {
                    reverse = false;
                }
                else if (phase >= 2) {
                    reverse = true;
                }
                if (reverse)
                    phase--;
                else
                    phase++;
            }
        }

        // Each direction owns three frames per mode: attack rows start at 9, 12 and 15, and walk
        // rows at 0, 3 and 6. Direction 6 mirrors the frames of direction 4.
        if (inRange) {
            switch (direction) {
            case 2:
                setFrame(15 + phase);
                setTransform(Sprite.TRANS_NONE);
                break;

            case 4:
                setFrame(12 + phase);
                setTransform(Sprite.TRANS_NONE);
                break;
            case 6:
                setFrame(12 + phase);
                setTransform(Sprite.TRANS_MIRROR);
                break;
            case 8:
                setFrame(9 + phase);
                setTransform(Sprite.TRANS_NONE);
                break;
            }

        }
        else {
            switch (direction) {
            case 2:
                setFrame(6 + phase);
                setTransform(Sprite.TRANS_NONE);
                break;

            case 4:
                setFrame(3 + phase);
                setTransform(Sprite.TRANS_NONE);
                break;
            case 6:
                setFrame(3 + phase);
                setTransform(Sprite.TRANS_MIRROR);
                break;
            case 8:
                setFrame(phase);
                setTransform(Sprite.TRANS_NONE);
                break;
            }
        }
    }

}
