/**
 * The ball on the pitch. x and y are the ground point, height lifts it, and drawX/drawY (x, y -
 * height) is where it is drawn. Angles are degrees: 0 is +x (toward the away goal), 90 up the
 * screen (-y). speed is whole pixels per update; a kick of power p starts at p / 2 pixels per
 * update and loses a tenth of its speed each update, so it rolls about 5 * p pixels: a pass of
 * power distance / 5 stops at its receiver. Modes: 0 held or at rest, 1 rolling loose, 2 low pass,
 * 3 lofted pass, 4 shot, 6 keeper throw, 7 punt (lofted). A carried ball is not free: only a
 * tackle takes it.
 */
public class Ball {

    static final int FIELD_WIDTH = 768;
    static final int FIELD_HEIGHT = 251;

    /**
     * Ground position in pitch pixels; update reflects a step that crosses an edge back inside the
     * field.
     */
    int x;
    int y;
    int height;
    int drawX;
    int drawY;
    int angle;
    int speed;
    int mode;
    /**
     * Animation frame 0 to 3, advanced only while the ball is moving.
     */
    byte frame;
    boolean airborne;
    /**
     * kick sets it false, and moveBall in GameCanvas keeps it false while someone carries the
     * ball; update sets it true again once the ball has left the kicker.
     */
    boolean free = true;
    // speed in sixteenths of a pixel, and the fractions carried between updates
    int speed16;
    int restX16;
    int restY16;
    int lift16;
    int height16;
    /**
     * Where the last kick started; update measures the 14 px release distance from here.
     */
    int kickX;
    int kickY;

    public Ball(int x, int y) {
        place(x, y);
    }

    public void place(int x, int y) {
        this.x = x;
        this.y = y;
        height = 0;
        height16 = 0;
        lift16 = 0;
        speed = 0;
        speed16 = 0;
        mode = 0;
        airborne = false;
        free = true;
        drawX = x;
        drawY = y;
    }

    /**
     * Starts the ball at power / 2 pixels per update along angle. Lofted modes (3 and 7) also get
     * a lift that grows with the power. The ball is free (anyone near may take it) once it is low
     * and 14 px from where it was kicked, so the kicker does not take it back.
     */
    public void kick(int power, int angle) {
        // Brings any angle, negative ones too, into 0..359: -90 becomes 270.
        this.angle = (angle % 360 + 360) % 360;
        // the extra pixel per update makes up for the slow tail that is cut off at rest
        speed16 = power * 8 + 16;
        // Power 20 gives speed16 176, so the ball starts at 11 px per update.
        speed = speed16 >> 4;
        restX16 = 0;
        restY16 = 0;
        // The caller must set mode before kick, because only modes 3 and 7 get lift here.
        if (mode == 3 || mode == 7) {
            lift16 = power * 2;
        } else {
            lift16 = 0;
        }
        // A ball kicked while raised carries on from its current height.
        height16 = height << 4;
        kickX = x;
        kickY = y;
        free = false;
    }

    /**
     * One update of flight: move, fall, slow down, bounce off the side lines and end lines, and
     * turn loose (mode 1) once the speed is gone.
     */
    public void update() {
        // A speed written from outside (a keeper's catch sets 0) replaces the running one.
        if (speed != speed16 >> 4) {
            speed16 = speed << 4;
        }
        if (speed16 > 0) {
            // The products divided by 1024 give this update's step in sixteenths of a pixel, which
            // is added to the fraction carried over.
            restX16 += speed16 * Geometry.cos(angle) / 1024;
            restY16 -= speed16 * Geometry.sin(angle) / 1024;
            // Whole pixels move now and the remainder stays: restX16 of 37 moves x by 2 and keeps
            // 5. Java's % keeps the sign, so -37 moves x by -2 and keeps -5.
            x += restX16 / 16;
            y += restY16 / 16;
            restX16 %= 16;
            restY16 %= 16;
            // The ball loses a tenth of its speed each update; under one pixel per update it stops
            // outright, so no slow crawl is left.
            speed16 = speed16 * 9 / 10;
            if (speed16 < 16) {
                speed16 = 0;
            }
            speed = speed16 >> 4;
            if (y < 0 || y > FIELD_HEIGHT) {
                // Reflects the overshoot and mirrors the angle across the line: y = -3 becomes 3,
                // and 90 becomes 270.
                y = y < 0 ? -y : 2 * FIELD_HEIGHT - y;
                angle = (360 - angle) % 360;
            }
            if (x < 0 || x > FIELD_WIDTH) {
                // Mirrors across a vertical line: 30 becomes 150, and 0 becomes 180.
                x = x < 0 ? -x : 2 * FIELD_WIDTH - x;
                angle = (540 - angle) % 360;
            }
        }
        // a ball at rest is loose, whatever mode a kicker's later frame wrote: the keepers divide
        // by the speed of a ball in modes 2 to 5
        if (speed16 == 0 && mode != 0) {
            mode = 1;
        }
        if (height16 > 0 || lift16 > 0) {
            // Lift drops by 3 sixteenths each update. Power 30 gives lift 60, so the ball climbs
            // for 20 updates to about 39 px and lands after about 41.
            height16 += lift16;
            lift16 -= 3;
            if (height16 <= 0) {
                height16 = 0;
                lift16 = 0;
            }
            height = height16 >> 4;
        }
        airborne = height > 0;
        if (!free && height < 16 && (speed16 == 0 || distance(x, y, kickX, kickY) >= 14)) {
            free = true;
        }
        drawX = x;
        drawY = y - height;
        if (speed > 0) {
            frame = (byte) ((frame + 1) % 4);
        }
    }

    /**
     * Straight-line distance, rounded down.
     */
    public int distance(int x1, int y1, int x2, int y2) {
        return Geometry.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /**
     * Angle in degrees from (x1, y1) to (x2, y2), 0 to 359, with 90 up the screen.
     */
    public int angleTo(int x1, int y1, int x2, int y2) {
        return Geometry.atan2(y1 - y2, x2 - x1);
    }
}
