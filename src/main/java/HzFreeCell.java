/*
 * Creates the game canvas, stores it in a static field that RefreshTask reads, shows it, and saves
 * the game when the application is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game MIDlet.
 */
public class HzFreeCell extends MIDlet {

    public static FreeCellCanvas canvas = null;

    public HzFreeCell() {
        //
        // Create game canvas
        //
        canvas = new FreeCellCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void startApp() {}
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {
        //
        // Save game state
        //
        canvas.saveGame();
    }
}
