/**
 * A one-hit 8×16 enemy that never moves; it starts chasing once the player runs within 80 px. From
 * then on, stage advances every 120 ms and stops at 2. Each update picks the frame from the
 * direction to the player: base 0 for 2, 3 for 6, 6 for 8 and 9 for 4, plus stage. On death it
 * drops a coin at its centre.
 */
public final class Zombie extends Entity {
    private boolean chasing = false;
    private int stage = 0;

    public Zombie(int x, int y) {
        super(ImageCache.loadImage(45), 8, 16);
        setPosition(x, y);
        life = 1;
        timer = 120;
        collidable = false;
    }

    void takeDamage(int points) {
        life -= points;
        if (life <= 0) {
            launch();
        }
    }

    void launch() {
        Level.removeActor(this);
        Level.addCoin(getX() + 4, getY() + 8);
    }

    void update(int dt) {
        int x,y;
        x = getX() - Level.player.getX();
        y = getY() - Level.player.getY();
        
        if (Level.player.running && (x * x + y * y) < 6400) {
            chasing = true;
        }

        if (chasing) {
            timer -= dt;
            if (timer <= 0 && stage < 2) {
                stage++;
                timer = 120;
            }
        }
        switch (directionTo(Level.player)) {
            case 2:
                setFrame(stage);
                return;
            case 4:
                setFrame(stage + 9);
                return;
            case 6:
                setFrame(stage + 3);
                break;
            case 8:
                setFrame(stage + 6);
                return;
            default:
                return;
        }
    }
}
