/*
 * Starts the game. The first startApp builds the canvas, shows it and starts its update thread.
 * destroyApp ends that thread's loop, and exit ends the program.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game canvas, makes it current and starts its thread.
 */
public class FootballMIDlet extends MIDlet {

    GameCanvas canvas;

    protected void startApp() {
        // startApp can run again after a pause; this check keeps one canvas and one thread.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // The run loop checks this flag each time round and stops after its current tick.
            canvas.running = false;
        }
    }

    /**
     * Ends the program; the game calls it after the exit text.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
