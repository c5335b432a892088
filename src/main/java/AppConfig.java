/**
 * Purchase settings: the price template that MessageScreen fills (YYY the service number, XXX the
 * item, AAA a line break, GGG the message count, HHH the price) and the SMS sender.
 */
public class AppConfig {

    /**
     * Passed as the first argument of SmsBilling.send for every message sent here.
     */
    public static String serverHost = "8751";

    public static String quitText = "XXXAAAGửi GGG tin nhắn tới số YYY, tổng phí HHH nhân dân tệ (chưa gồm cước). Nhấn Nhu cầu để xác nhận, Quay lại để hủy.";

    /**
     * Sends message number i of the current purchase to serverHost; true only when the billing
     * service answers that it was paid.
     */
    public static boolean sendMessageAt(int i) {
        // Message numbers go out counted from 1: with selectedItem 3 and i = 0 the text is "FB 3
        // 1", and the result is whatever SmsBilling.send returns.
        return SmsBilling.send(serverHost, "FB " + MessageScreen.selectedItem + " " + (i + 1));
    }
}
