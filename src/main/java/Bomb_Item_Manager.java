/*
 * Gives the AI one shared java.util.Random; a bound of zero or less returns 0 and never reaches
 * nextInt, which would throw on it.
 */
import java.util.Random;

/**
 * Shared random source for the AI rolls; random(n) gives 0 to n-1.
 */
public class Bomb_Item_Manager {

    static Random rand = new Random();

    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return rand.nextInt(n);
    }
}
