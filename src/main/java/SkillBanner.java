/*
 * Shows a full-width band for LENGTH updates after show(side): update() counts the frame up to
 * LENGTH, and paint() draws only while the frame is below it, so the banner starts hidden.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The band that slides across the pitch when a side's level 2 shot starts.
 */
public class SkillBanner {

    static final int LENGTH = 30;
    static final int COLORS[] = {0, 0, 0xff6000, 0, 0xff40a0, 0x40c0ff};
    int side;
    int frame = LENGTH;

    public void show(int side) {
        this.side = side;
        frame = 0;
    }

    public void update() {
        if (frame < LENGTH) {
            frame++;
        }
    }

    public void paint(Graphics g) {
        if (frame >= LENGTH) {
            return;
        }
        int width = GameCanvas.screenWidth;
        // x slides left by twice the width over the run: with width 240, frame 0 puts it at 240
        // and frame 15 at 0.
        int x = width - width * 2 * frame / LENGTH;
        g.setClip(0, 0, width, GameCanvas.screenHeight);
        g.setColor(COLORS[side % COLORS.length]);
        g.fillRect(x, GameCanvas.viewHeight / 3, width, 24);
        g.setColor(0xffffff);
        g.drawRect(x, GameCanvas.viewHeight / 3, width, 24);
    }
}
