/*
 * On its first start the MIDlet creates and starts a single GameScreen. Each start then sets that
 * screen updating and shows it. Pausing sets GameScreen.hidden, and destruction stops the screen
 * if it exists.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MetalCommando extends MIDlet {
    public static GameScreen canvas;

    public void startApp() {
        try {
            if (null == canvas) {
                canvas = new GameScreen(this);
                canvas.start();
            }
            canvas.updating = true;
        } catch (IOException ex) {
            System.out.println(ex);

        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
        GameScreen.hidden = true;
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

}
