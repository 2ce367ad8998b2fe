/*
 * Shows one timed popup at a time: show loads a sprite frame into a black, grey-bordered 120×60
 * box and gives it a 1500 lifetime, tick counts that down by the elapsed time, and paint draws
 * only while time remains.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Dialog {

    private static Sprite popupSprite;
    private static int originX, originY;
    private static int timeLeft = 0;
    private static int kind;

    static void show(Image image, int width, int height, int frame, int type) {
        // The sprite is built on the first call and reused afterwards; paint only reaches it after
        // a show, because timeLeft starts at 0.
        if (popupSprite == null) {
            popupSprite = new Sprite(image, width, height);
        }
        else {
            popupSprite.setImage(image, width, height);
        }
        popupSprite.setFrame(frame);

        kind = type;
        timeLeft = 1500;

        // 120 / 30 puts the box at x 4 to 123, so its centre is x 64, where the caption is drawn.
        originX = 120 / 30;
        originY = 34;

        // A 16×16 frame lands at (4 + 52, 54 + 22) = (56, 76).
        popupSprite.setPosition(originX + ((120 - width) >> 1),
                            originY + 20 + ((60 - height) >> 1));
    }

    static void tick(int dt) {
        if (timeLeft <= 0) {
            return;
        }
        timeLeft -= dt;          
    }

    static void paint(Graphics g) {
        if (timeLeft <= 0) {
            return;
        }
        
        g.setColor(0x000000);
        g.fillRect(originX, originY, 120, 60);
        
        g.setColor(0x777777);
        g.drawRect(originX, originY, 119, 59);
        
        g.setColor(0xffffff);
        
        g.setFont(GameScreen.font);
        // Kinds other than 0 and 1 draw no caption.
        switch(kind) {
        case 0:
            g.drawString("你需要", 64, originY + 4,
                                 Graphics.HCENTER | Graphics.TOP);
            break;
        case 1:
            g.drawString("你获得", 64, originY + 4,
                                 Graphics.HCENTER | Graphics.TOP);
            break;
        }
        popupSprite.paint(g);
    }
}
