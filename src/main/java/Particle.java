/*
 * A 4×4 animated particle that moves in hundredths of a pixel, so velocities below one pixel per
 * step still add up over time.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Particle extends Sprite {
    int dx;
    int dy;
    int x100;
    int y100;
    int extra;
    boolean visible = false;
    boolean dead;

    public Particle(Image image, int frame) {
        super(image, 4, 4);

        // Plays the four frames of row frame as a back-and-forth loop; frame 2 gives 8, 9, 10, 11,
        // 10, 9.
        setFrameSequence(new int[] {frame * 4 + 0, frame * 4 + 1, frame * 4 + 2,
                         frame * 4 + 3, frame * 4 + 2, frame * 4 + 1});

    }

    public final void advance() {
        x100 += dx;
        y100 += dy;
        // With x100 = 250 and dx = 60, x100 becomes 310 and the sprite moves to x 3.
        setPosition(x100 / 100,y100 / 100);
        nextFrame();
    }
}
