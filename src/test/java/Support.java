/*
 * Sets up a headless MicroEmulator once per JVM and gives tests helpers that build a GameCanvas
 * and drive it with key events and ticks. setUp must run before any MIDP class is touched. It
 * installs a J2SE device with a no-UI display, an in-memory record store manager and an empty
 * current MIDlet, so RecordStore, Font and Image work without a phone. newGame, menu and kickoff
 * build on one another. press, ticks, runUntil and hold step the canvas one tick at a time, with
 * no game thread.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.RecordStoreManager;

/**
 * The emulator set-up for tests without a window, and key helpers that drive GameCanvas the way
 * the phone does: a key event, then whole ticks.
 */
public class Support {

    /**
     * Static and set before the work, so only the first call in a JVM installs the emulator, even
     * across test classes.
     */
    static boolean ready;

    static synchronized void setUp() throws Exception {
        if (ready) {
            return;
        }
        ready = true;
        // The device's context serves resources from the test classpath and refuses every platform
        // request.
        EmulatorContext ctx = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return Support.class.getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(ctx, Support.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // Record stores live only in memory for the JVM's life, which is why newGame deletes the
        // game's store before each game.
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        MicroEmulator emu = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String k) { return null; }
            public InputStream getResourceAsStream(String n) { return Support.class.getResourceAsStream(n); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            // Every permission check returns 1, the same answer for any name.
            public int checkPermission(String p) { return 1; }
            public boolean platformRequest(String u) { return false; }
        };
        // The manager is given the emulator before the bridge is set, and the bridge must be set
        // before any record store is opened.
        rms.init(emu);
        MIDletBridge.setMicroEmulator(emu);
        // A MIDlet with empty lifecycle methods is made the bridge's current MIDlet.
        MIDlet dummy = new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean u) { }
        };
        MIDletBridge.setCurrentMIDlet(dummy);
    }

    /**
     * A new game as the MIDlet makes it (its canvas, no thread), with no saved progress, the
     * billing stand-in unpaid and the sound prompt answered "no".
     */
    static GameCanvas newGame() throws Exception {
        setUp();
        try {
            // Deleting a store that does not exist throws, which is ignored, so a first run and
            // later runs both start empty.
            RecordStore.deleteRecordStore(GameCanvas.STORE_NAME);
        } catch (Exception e) {
        }
        // The billing answer and these counters are static and outlive a game, so they are reset
        // each time.
        SmsBilling.answerPaid(false);
        GameCanvas.messagesSent = 0;
        GameCanvas.rewardFlag = 0;
        FootballMIDlet midlet = new FootballMIDlet();
        // The canvas is stored on the MIDlet before any key goes to it; the constructor opens the
        // sound prompt, and DOWN then FIRE answers no.
        midlet.canvas = new GameCanvas(midlet);
        GameCanvas game = midlet.canvas;
        press(game, DOWN);
        press(game, FIRE);
        return game;
    }

    /**
     * Negative codes for the soft keys, arrows and fire; digits are passed as their characters.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** A tap: down for one tick, released on the next. */
    static void press(GameCanvas game, int keyCode) {
        // Press and release each get their own tick, so the game sees one tick down and the next
        // tick up.
        game.keyPressed(keyCode);
        game.tick();
        game.keyReleased(keyCode);
        game.tick();
    }

    /** The left softkey on a purchase, and the update that sends it. */
    static void confirm(GameCanvas game) {
        press(game, LEFT_SOFT);
        // The extra tick runs the update that acts on the confirmation.
        game.tick();
    }

    static void ticks(GameCanvas game, int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    /** Runs ticks, painting after each as the thread does, until done or the limit. */
    static boolean runUntil(GameCanvas game, int limit, Condition done) {
        // The screen is drawn into an off-screen image after each tick, as the thread paints it.
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < limit; i++) {
            // The condition is checked before each tick, so one already true costs no tick, and it
            // is checked once more after the limit.
            if (done.holds()) {
                return true;
            }
            game.tick();
            game.paint(screen.getGraphics());
        }
        return done.holds();
    }

    interface Condition {
        boolean holds();
    }

    /** Selects start menu entry i from the top of the menu. */
    static void menu(GameCanvas game, int i) {
        for (int k = 0; k < i; k++) {
            press(game, DOWN);
        }
        press(game, FIRE);
    }

    /** A friendly against opponent, run through its loading to the kickoff. */
    static GameCanvas kickoff(int opponent) throws Exception {
        GameCanvas game = newGame();
        // A fixed seed makes the match's random choices repeat from run to run.
        Bomb_Item_Manager.rand = new java.util.Random(7);
        menu(game, 2);
        menu(game, opponent);
        // Up to 100 ticks to reach phase 2; the result is not checked here, so callers assert
        // their own state.
        runUntil(game, 100, new Condition() {
            public boolean holds() { return game.matchPhase == 2; }
        });
        return game;
    }

    /** Holds a key for about millis of real time, ticking and painting at the game's pace. */
    static void hold(GameCanvas game, int keyCode, int millis) throws Exception {
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        game.keyPressed(keyCode);
        // Real time with 20 ms sleeps lets timed game logic see time pass, so the number of ticks
        // varies from run to run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            game.tick();
            game.paint(screen.getGraphics());
            Thread.sleep(20);
        }
        game.keyReleased(keyCode);
    }
}
