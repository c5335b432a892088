/**
 * STAND-IN for the premium SMS billing service, which cannot be had here. It sends nothing and
 * answers unpaid to every message, so every purchase fails; only a test's own call to
 * answerPaid(true) makes it answer paid.
 */
public class SmsBilling {

    private static boolean paid = false;
    static int sentCount = 0;

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static boolean send(String number, String text) {
        sentCount++;
        return paid;
    }
}
