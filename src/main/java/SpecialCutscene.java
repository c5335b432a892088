/*
 * Runs a timed overlay: start() resets the frame and sets active, update() clears active once the
 * frame reaches LENGTH, and paint() draws two bands growing in from the top and bottom edges.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The level 2 shot's cutscene (0 side 2, 1 side 4, 2 side 5): closing bands in that kick's
 * colour for a fixed number of updates, while the match waits.
 */
public class SpecialCutscene {

    static final int LENGTH = 24;
    static final int COLORS[] = {0xff6000, 0xff40a0, 0x40c0ff};
    boolean active;
    int kind;
    int frame;

    public void start(int kind) {
        this.kind = kind;
        frame = 0;
        active = true;
    }

    public void update() {
        if (active && ++frame >= LENGTH) {
            active = false;
        }
    }

    public void paint(Graphics g) {
        if (!active) {
            return;
        }
        // The bands grow with the frame: viewHeight 300 at frame 12 gives band 75, drawn 83 pixels
        // tall at each edge.
        int band = GameCanvas.viewHeight * frame / (2 * LENGTH);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(COLORS[kind % COLORS.length]);
        g.fillRect(0, 0, GameCanvas.screenWidth, band + 8);
        g.fillRect(0, GameCanvas.viewHeight - band - 8, GameCanvas.screenWidth, band + 8);
    }
}
