/*
 * A 16×16 enemy that plays an idle loop until the player runs within 80 px, then chases them for
 * good, since alerted is never reset. Each update it turns toward the player and then steps 2 px,
 * with its frame row and mirroring taken from its direction.
 */
import javax.microedition.lcdui.game.Sprite;

public final class Walker extends Entity {
    private int frame;
    private boolean alerted = false;

    public Walker(int x, int y) {
        super(ImageCache.loadImage(47), 16, 16);
        setPosition(x, y);
        timer = 80;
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
        Level.addCoin(getX() + 8, getY() + 8);
    }

    void update(int dt) {
        int x,y,face;
        timer -= dt;
        x = getX() - Level.player.getX();
        y = getY() - Level.player.getY();

        // 6400 is 80 squared, so this compares squared distance without a square root.
        if (Level.player.running && (x * x + y * y) < 6400) {
            alerted = true;
        }

        // frame cycles 0, 1, 2 with one step every 80 ms and is shared by the idle and walking
        // rows.
        if (timer <= 0) {
            frame++;
            if (frame > 2)
                frame = 0;
            timer = 80;
        }

        // Idle frames are 9 to 11, and no movement happens until alerted.
        if (!alerted) {
            setFrame(frame + 9);
            return;
        }

        face = directionTo(Level.player);

        // The 32 px offset is applied while facing 4 and removed when leaving it. It is tested
        // against the old direction, before the switch below changes it. For example, direction 2
        // with face 4 shifts right, then becomes 4.
        if (face == 4) {
            if (direction != face && direction != 6) {
                setPosition(getX() + 32, getY());
            }
        }
        else if (direction == 4){
            setPosition(getX() - 32, getY());
        }

        // A direct reversal goes through a side direction first: 2 to 8 becomes 4, 4 to 6 becomes
        // 8, 6 to 4 becomes 2, and 8 to 2 becomes 6.
        switch (direction) {
        case 2:
            if (face == 8) {
                direction = 4;
            }
            else {
                direction = (short) face;
            }
            break;

        case 4:
            if (face == 6) {
                direction = 8;
            }
            else {
                direction = (short) face;
            }
            break;
        case 6:
            if (face == 4) {
                direction = 2;
            }
            else {
                direction = (short) face;
            }
            break;
        case 8:
            if (face == 2) {
                direction = 6;
            }
            else {
                direction = (short) face;
            }
            break;
        }

        // Each direction moves along its opposite number (2 with 8, 4 with 6), 2 px at a time.
        switch (direction) {
        case 2:
            setFrame(frame);
            setTransform(Sprite.TRANS_NONE);
            moveInDirection(8, 2);
            break;

        case 4:
            setFrame(6 + frame);
            setTransform(Sprite.TRANS_MIRROR);
            moveInDirection(6, 2);
            break;

        case 6:
            setFrame(6 + frame);
            setTransform(Sprite.TRANS_NONE);
            moveInDirection(4, 2);
            break;

        case 8:
            setFrame(3 + frame);
            setTransform(Sprite.TRANS_NONE);            
            moveInDirection(2, 2);
            break;
        }
    }

}
