/**
 * Vertical side tests used by the keeper's dives and stumbles, and whole-degree trigonometry for
 * the ball (sines and cosines scaled by 1024).
 */
public class Geometry {

    /**
     * Sine of each whole degree times 1024, rounded to the nearest integer, so entries run from
     * -1024 to 1024; SIN[30] is 512 and SIN[270] is -1024.
     */
    static final int SIN[] = new int[360];

    static {
        for (int a = 0; a < 360; a++) {
            SIN[a] = (int) Math.floor(Math.sin(Math.toRadians(a)) * 1024 + 0.5);
        }
    }

    /**
     * 1 when the ball is above the point by more than band (ballY < y - band), 2 when it is below
     * by more than band, 0 within the band. x and ballX are not compared.
     */
    public static int hitDirection(int x, int y, int ballX, int ballY, int band) {
        if (ballY < y - band) {
            return 1;
        }
        if (ballY > y + band) {
            return 2;
        }
        return 0;
    }

    public static int sin(int angle) {
        // The double modulo wraps any angle, negative or past 359, into 0..359: -90 % 360 is -90,
        // plus 360 gives 270, so sin(-90) is -1024.
        return SIN[(angle % 360 + 360) % 360];
    }

    public static int cos(int angle) {
        return SIN[((angle + 90) % 360 + 360) % 360];
    }

    /**
     * The whole degree whose direction (cos, sin) lies closest to (dx, dy): the smallest cross
     * product on the same side; 0 for a zero vector.
     */
    public static int atan2(int dy, int dx) {
        // Only angles in the same half-plane (dot > 0) count, and the strict < keeps the lowest
        // angle on ties; (dx, dy) = (1, 1) has cross 0 at 45. Products are long so large deltas
        // cannot overflow.
        int best = 0;
        long bestCross = Long.MAX_VALUE;
        for (int a = 0; a < 360; a++) {
            long dot = (long) dx * cos(a) + (long) dy * sin(a);
            long cross = Math.abs((long) dx * sin(a) - (long) dy * cos(a));
            if (dot > 0 && cross < bestCross) {
                bestCross = cross;
                best = a;
            }
        }
        return best;
    }

    public static int sqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        int r = (int) Math.sqrt(n);
        while (r * r > n) {
            r--;
        }
        return r;
    }
}
