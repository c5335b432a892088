/*
 * Shows a paged text screen that confirms, sends and reports paid text messages which unlock game
 * rewards. The constructor captures the view geometry, picks the main or progress state from
 * GameCanvas.messagesSent and calls updateMessage. updateMessage fills tokens in a template and
 * hands the text to showMessage, which wraps it into currentLines and splits it into pages.
 * handleInput pages through the text and moves the state from main to sending and then to sent,
 * failed or progress, applying the reward on success; paint draws what the current state shows.
 * The state, selection, lines and paging fields are static, so every instance shares them and they
 * outlive a screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen {

    public int originX;
    public int originY;
    public int width;
    public int height;
    public int contentHeight;
    boolean pendingRefresh = false;
    public String[] helpLines;
    String[] buttonLabels;

    public static byte stateFlag = 0;
    public static int pageLimit;
    /**
     * Count of successful sends in the two-step item 0 purchase, loaded from
     * GameCanvas.messagesSent by the constructor and kept in step with it.
     */
    private int progress = 0;
    private int tick = 0;

    /**
     * Set last in the constructor; paint draws nothing until then, so a paint during construction
     * shows no half-built text.
     */
    private boolean ready;
    public static final int TYPE_OPEN_POINT = 0;
    public static final int TYPE_SEND_A = 2;
    public static final int TYPE_SEND_B = 1;
    public static final int TYPE_SEND_C = 3;
    public static final int TYPE_SEND_D = 4;
    public static final int TYPE_SEND_E = 5;
    public static final int TYPE_SEND_F = 7;
    /**
     * Index of the item being bought, -1 when none; it picks the template values, the lines per
     * page, the reward and the screen to return to.
     */
    public static int selectedItem = -1;
    /**
     * Records 0 after item 0 and 2 after any other paid item, so the rebuild check in
     * updateMessage can only skip the rebuild for items 0 and 2.
     */
    public static int previousItem = -1;

    public static final int STATE_MAIN = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_EXTRA = 16;
    public static final int STATE_SENT = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_EXIT = 4;
    public static final int STATE_PROGRESS = 5;
    public static final int STATE_LIST = 15;

    /**
     * Static, so a new MessageScreen starts from the state the last one left until its constructor
     * sets it again.
     */
    public static int state = STATE_MAIN;
    /**
     * Kind passed to the last showMessage; updateMessage compares it with the state to avoid
     * rewrapping the same text on every call.
     */
    public static int messageKind = 0;
    public static int flags;
    /**
     * Paging shared with paintLines: linesPerPage lines per page, pageIndex is the page shown and
     * pageCount is the zero-based index of the last page, not the number of pages.
     */
    public static int linesPerPage;
    public static int pageIndex;
    public static int pageCount;

    /**
     * Read once when the class loads, so GameCanvas.softkeyBar must already exist by then, and a
     * later change in its height is not seen.
     */
    public static int softkeyHeight = GameCanvas.softkeyBar.getHeight() + 2;
    public static int topMargin = 5;
    public static int leftMargin = 5;
    public static int rightMargin = 5;
    public static int spacing = 2;

    /**
     * Wrapped lines of the current message; null in the list state, where paintMessage and
     * paintLines then draw nothing.
     */
    public static String[] currentLines;

    public int titleOffset;
    public int titleHeight;
    public int bodyStart;
    public int bodyTop;
    public int bodyGap;
    public int buttonsTop;
    public int buttonX;
    public int footerTop;
    public int hintOffset;
    public int subtitleHeight;
    public int extraGap;
    public int rowHeight;
    public int rightBoundary;
    public int availableHeight;

    public static int padding = 5;
    /**
     * Forces updateMessage to rebuild the main text even when the selection has not changed; it
     * starts true and is cleared after one rebuild.
     */
    public boolean needsRebuild;

    public String sendingText = "Gửi tin nhắn văn bản...\nHiện tạia" +
            "Điều\n" +
            "Hiện tạibĐiều.";
    public String descriptionTemplate = "Biểu thuế mô tả \n" +
            "\n" +
            "Bạn đã gửi đcaĐiều cần thiếtbMục, hãy nhấp vào đầu tiên được xác nhậncĐiều\n";
    public String[] resultMessages = {"Gửi thành công\nPhím bất kỳ để trở về!", "Gửi thất bại\nPhím bất kỳ để trở về!"};
    public static String[] actionLabels = {"Nhu cầu", "Quay lại"};
    public static String[] okBackLabels = {"OK", "Quay lại"};

    public static int maxAttempts = 2;
    public static int pendingCount = 0;

    public static final String exitText = "Hà mát nhờ sự hỗ trợ game. Cảm ơn bạn!\n" +
            "Bất kỳ quan trọng để thoát";

    public static String[] packageNames = {
            "4 nhân dân tệ lệ phí trước bạ phải gửi hai thông điệp khấu trừ. Điều 1, hãy \u00e2\u0301n OK",
            "Mua Tốc độ tăng l\u01b0\u0323c",
            "Mua các Box",
            "Mua l\u01b0\u0323c khắp nơi trên",
            "Mua các Box",
            "Mua gói Super",
            "",
            "Mua gói Super"
    };
    public static String[] listItems = null;
    private int itemIndex = 0;
    String bodyText;

    /**
     * Set by the key press that enters the sending state and cleared before the send, so each
     * press sends at most one message.
     */
    public boolean actionPressed;

    public MessageScreen() {
        actionPressed = false;
        needsRebuild = true;
        stateFlag = 0;
        originX = GameCanvas.viewX;
        originY = GameCanvas.viewY;
        width = GameCanvas.screenWidth;
        height = GameCanvas.screenHeight;
        GameCanvas.repaintScreen = true;
        GameCanvas.repaintHud = true;
        GameCanvas.repaintMenu = true;
        GameCanvas.frameTick = 0;
        init();
        // titleHeight, subtitleHeight and rowHeight are still 0 here, so with padding at its
        // initial 5 this gives bodyTop 5, buttonsTop 10 and footerTop 15.
        bodyTop = titleHeight + subtitleHeight + padding;
        buttonsTop = bodyTop + rowHeight + padding;
        buttonX = leftMargin;
        footerTop = buttonsTop + rowHeight + padding;
        rightBoundary = GameCanvas.screenWidth - leftMargin - rightMargin;
        availableHeight = GameCanvas.viewHeight - softkeyHeight - footerTop;
        // A count left nonzero by an unfinished item 0 purchase reopens the screen in the progress
        // state at the same step.
        progress = GameCanvas.messagesSent;
        if (progress == 0) {
            state = STATE_MAIN;
        } else {
            state = STATE_PROGRESS;
        }
        messageKind = STATE_MAIN;
        updateMessage();
        ready = true;
    }

    public static void init() {
        clearState();
    }

    public static void clearState() {
    }

    /**
     * Returns val*level/100 with one truncated decimal, dropped when it is 0. For example val 250
     * and level 37 give 9250, so units 92, remainder 50, decimal 5 and "92.5"; val 1003 and level
     * 3 give 3009, remainder 9, decimal 0 and just "30".
     */
    public static String formatPercent(int val, int level) {
        String str = "";
        int units = val * level / 100;
        int remainder = val * level % 100;
        int decimal = remainder / 10;
        if (decimal == 0) {
            str = "" + units;
        } else {
            str = units + "." + decimal;
        }
        return str;
    }

    /**
     * Builds bodyText for the current state and passes it to showMessage; the sent, failed and
     * exit states only rewrap when messageKind shows another kind was shown last, and the list
     * state clears the lines.
     */
    public void updateMessage() {
        switch (state) {
            case STATE_MAIN:
                // The template is rebuilt from AppConfig.quitText on each call; replaceToken
                // replaces only the first occurrence of each token and needs every token to be
                // present, or substring throws StringIndexOutOfBoundsException.
                bodyText = "Biểu thuế mô tả \n\n" + AppConfig.quitText;
                // Rebuild only when the selection changed or a rebuild was requested
                if (messageKind == STATE_MAIN && previousItem == selectedItem && !needsRebuild) {
                } else {
                    // Item 0 uses its fixed name and the values 2 and 4; items 1 to 5 and 7 take
                    // their name from packageNames and use 1 and 2. Any other index, such as -1 or
                    // 6, builds nothing but still clears needsRebuild.
                    switch (selectedItem) {
                        case 0:
                            bodyText = TextRenderer.replaceToken(bodyText, "YYY", AppConfig.serverHost);
                            bodyText = TextRenderer.replaceToken(bodyText, "XXX", "Mở điểm");
                            bodyText = TextRenderer.replaceToken(bodyText, "AAA", "\n");
                            bodyText = TextRenderer.replaceToken(bodyText, "GGG", "2");
                            bodyText = TextRenderer.replaceToken(bodyText, "HHH", "4");
                            showMessage(bodyText, STATE_MAIN);
                            previousItem = 0;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                            bodyText = TextRenderer.replaceToken(bodyText, "YYY", AppConfig.serverHost);
                            bodyText = TextRenderer.replaceToken(bodyText, "XXX", packageNames[selectedItem]);
                            bodyText = TextRenderer.replaceToken(bodyText, "AAA", "\n");
                            bodyText = TextRenderer.replaceToken(bodyText, "GGG", "1");
                            bodyText = TextRenderer.replaceToken(bodyText, "HHH", "2");
                            showMessage(bodyText, STATE_MAIN);
                            previousItem = 2;
                            break;
                    }
                    needsRebuild = false;
                }
                break;
            case STATE_SENDING:
                // Rewraps the text already in bodyText, so the sending state keeps showing the
                // message that was confirmed.
                showMessage(bodyText, STATE_MAIN);
                break;
            case STATE_SENT:
                if (messageKind != STATE_SENT) {
                    showMessage("G\u01b0\u0309i!\nNhấn phím bất kỳ để trở về", STATE_SENT);
                }
                break;
            case STATE_FAILED:
                if (messageKind != STATE_FAILED) {
                    showMessage("Gửi không thành công!", STATE_FAILED);
                }
                break;
            case STATE_EXIT:
                if (messageKind != STATE_EXIT) {
                    showMessage("Hà mát nhờ sự hỗ trợ game. Cảm ơn bạn!\nBất kỳ quan trọng để thoát", STATE_EXIT);
                }
                break;
            case STATE_PROGRESS:
                // Single-letter tokens match their first occurrence anywhere in the template. For
                // example progress 1 with maxAttempts 2 fills a with 1, b with 1 and c with 2.
                bodyText = TextRenderer.replaceToken(descriptionTemplate, "a", "" + progress);
                bodyText = TextRenderer.replaceToken(bodyText, "b", maxAttempts - progress + "");
                bodyText = TextRenderer.replaceToken(bodyText, "c", progress + 1 + "");
                bodyText = bodyText + AppConfig.quitText;
                bodyText = TextRenderer.replaceToken(bodyText, "YYY", AppConfig.serverHost);
                bodyText = TextRenderer.replaceToken(bodyText, "XXX", "Mở điểm");
                bodyText = TextRenderer.replaceToken(bodyText, "AAA", "\n");
                bodyText = TextRenderer.replaceToken(bodyText, "GGG", "2");
                bodyText = TextRenderer.replaceToken(bodyText, "HHH", "4");
                showMessage(bodyText, STATE_MAIN);
                break;
            case STATE_LIST:
                currentLines = null;
                break;
        }
    }

    /**
     * Wraps text to the screen width less both margins and half of GameCanvas.sideInset, then
     * picks the page size from the current state and selection rather than from kind, and returns
     * to the first page.
     */
    public void showMessage(String text, int kind) {
        currentLines = null;
        currentLines = TextRenderer.wrapText(text, GameCanvas.screenWidth - leftMargin - rightMargin - GameCanvas.sideInset / 2);
        // For example, viewHeight 300, topMargin 5, softkeyHeight 22 and fontLineHeight 16 give
        // 273/16 = 17 lines. The paid items and states 4 and 5 keep one font line free, giving 16.
        // The result must be positive, or the division below throws ArithmeticException.
        linesPerPage = (GameCanvas.viewHeight - topMargin - softkeyHeight) / GameCanvas.fontLineHeight;
        switch (state) {
            case STATE_MAIN:
                if (selectedItem == 2 || selectedItem == 1 || selectedItem == 3 || selectedItem == 4 || selectedItem == 7 || selectedItem == 5) {
                    linesPerPage = (GameCanvas.viewHeight - topMargin - softkeyHeight - GameCanvas.fontLineHeight) / GameCanvas.fontLineHeight;
                }
                if (selectedItem == 0) {
                    linesPerPage = (GameCanvas.viewHeight - topMargin - softkeyHeight) / GameCanvas.fontLineHeight;
                }
                break;
            case STATE_EXIT:
                linesPerPage = (GameCanvas.viewHeight - topMargin - softkeyHeight - GameCanvas.fontLineHeight) / GameCanvas.fontLineHeight;
                break;
            case STATE_PROGRESS:
                linesPerPage = (GameCanvas.viewHeight - topMargin - softkeyHeight - GameCanvas.fontLineHeight) / GameCanvas.fontLineHeight;
                break;
        }
        pageIndex = 0;
        // pageCount is the last page's index: 17 lines at 16 per page give 17/16 = 1, so two
        // pages; 32 lines give 2 minus 1 = 1, also two pages; no lines give -1.
        pageCount = currentLines.length / linesPerPage;
        if (currentLines.length % linesPerPage == 0) {
            pageCount--;
        }
        // Recorded so updateMessage can tell which kind of text currentLines holds.
        messageKind = kind;
    }

    /**
     * Reads keys and advances the state; the paging keys work in every state and keep pageIndex
     * within 0..pageCount.
     */
    public final void handleInput() {
        if ((GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(10)) && pageIndex > 0) {
            pageIndex--;
        }
        if ((GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(12)) && pageIndex < pageCount) {
            pageIndex++;
        }
        switch (state) {
            case STATE_MAIN:
                // Only items 0, 2, 5 and 7 can be sent from the main state; for items 1, 3 and 4
                // the confirm key does nothing and only key 1 leaves.
                if (selectedItem == 2 || selectedItem == 5 || selectedItem == 7) {
                    if (GameCanvas.isKeyPressed(0)) {
                        actionPressed = true;
                        state = STATE_SENDING;
                    }
                } else if (selectedItem == 0) {
                    if (GameCanvas.isKeyPressed(0)) {
                        actionPressed = true;
                        state = STATE_SENDING;
                    }
                }
                if (GameCanvas.isKeyPressed(1)) {
                    goBack();
                }
                break;
            case STATE_SENDING:
                // Without a fresh press nothing happens, so repeated calls in the sending state do
                // not send again.
                if (!actionPressed) {
                    return;
                }
                actionPressed = false;
                // When AppConfig.sendMessageAt(0) returns true the reward for selectedItem is
                // applied and saveProgress runs whatever the item; otherwise only the state
                // changes.
                if (AppConfig.sendMessageAt(0)) {
                    switch (selectedItem) {
                        case 0:
                            // progress and GameCanvas.messagesSent advance together, so a new
                            // screen resumes at the same step. Both reset to 0 once maxAttempts is
                            // reached.
                            progress++;
                            GameCanvas.messagesSent++;
                            // With maxAttempts 2, the first success gives progress 1 and the
                            // progress state, and the second gives 2, the sent state and
                            // rewardFlag 1.
                            if (progress < maxAttempts) {
                                state = STATE_PROGRESS;
                                updateMessage();
                            } else if (progress == maxAttempts) {
                                GameCanvas.rewardFlag = 1;
                                GameCanvas.game.boosted = false;
                                state = STATE_SENT;
                                progress = 0;
                                GameCanvas.messagesSent = 0;
                            }
                            break;
                        case 1:
                            // Raises the level by one, sets nextLevel one above it, and sets speed
                            // to maxSpeed with boosted on.
                            GameCanvas.game.level++;
                            GameCanvas.game.nextLevel = GameCanvas.game.level + 1;
                            GameCanvas.game.boosted = true;
                            GameCanvas.game.speed = GameCanvas.game.maxSpeed;
                            state = STATE_SENT;
                            break;
                        case 2:
                            GameCanvas.game.boxUnlocked = true;
                            GameCanvas.game.superUnlocked = true;
                            state = STATE_SENT;
                            break;
                        case 5:
                        case 7:
                            // Sets the level to 5 outright rather than adding to it, and sets the
                            // same two unlock flags as item 2.
                            GameCanvas.game.level = 5;
                            GameCanvas.game.nextLevel = GameCanvas.game.level + 1;
                            GameCanvas.game.boxUnlocked = true;
                            GameCanvas.game.superUnlocked = true;
                            state = STATE_SENT;
                            break;
                    }
                    GameCanvas.game.saveProgress();
                } else {
                    state = STATE_FAILED;
                }
                break;
            case STATE_SENT:
                // Items 0 and 5 go straight to play; other items go back to
                // GameCanvas.returnScreen.
                if (GameCanvas.isKeyPressed(-1)) {
                    if (selectedItem == 0 || selectedItem == 5) {
                        GameCanvas.currentScreen = GameCanvas.SCREEN_PLAY;
                    } else {
                        GameCanvas.currentScreen = GameCanvas.returnScreen;
                    }
                }
                break;
            case STATE_FAILED:
                if (GameCanvas.isKeyPressed(-1)) {
                    // After a failure item 0 returns to the menu instead of play, unlike the sent
                    // state.
                    if (selectedItem == 0) {
                        GameCanvas.currentScreen = GameCanvas.SCREEN_MENU;
                    } else if (selectedItem == 5) {
                        GameCanvas.currentScreen = GameCanvas.SCREEN_PLAY;
                    } else {
                        GameCanvas.currentScreen = GameCanvas.returnScreen;
                    }
                }
                break;
            case STATE_PROGRESS:
                // Waits for key 0 to send the next message, or key 1 to leave with the count kept
                // in GameCanvas.messagesSent.
                if (GameCanvas.isKeyPressed(0)) {
                    actionPressed = true;
                    state = STATE_SENDING;
                } else if (GameCanvas.isKeyPressed(1)) {
                    goBack();
                }
                break;
            case STATE_LIST:
                // Keys 2 and 3 move the highlight, kept within 0..listItems.length-1; listItems
                // must be set before the list state is used.
                if (GameCanvas.isKeyPressed(2) && itemIndex > 0) {
                    itemIndex = itemIndex - 1;
                }
                if (GameCanvas.isKeyPressed(3) && itemIndex < listItems.length - 1) {
                    itemIndex = itemIndex + 1;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    goBack();
                }
                break;
        }
    }

    public boolean matchesSelected(String item) {
        for (int i = 0; i < listItems.length; i++) {
            if (listItems[itemIndex].equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves without changing state, which the next MessageScreen sets again in its constructor;
     * item 0 returns to the menu, others to GameCanvas.returnScreen.
     */
    public void goBack() {
        clearState();
        if (selectedItem == 0) {
            GameCanvas.currentScreen = GameCanvas.SCREEN_MENU;
        } else {
            GameCanvas.currentScreen = GameCanvas.returnScreen;
        }
    }

    /**
     * Fills the screen with black and draws by state; sending and progress reuse the main layout,
     * and sent and failed draw their own fixed text from resultMessages instead of currentLines.
     */
    public final void paint(Graphics g) {
        if (!ready) {
            return;
        }
        clearBackground(g);
        switch (state) {
            case STATE_MAIN:
                paintMessage(g);
                break;
            case STATE_SENDING:
            case STATE_PROGRESS:
                paintMessage(g);
                break;
            case STATE_SENT:
                paintSentMessage(g);
                break;
            case STATE_FAILED:
                paintFailedMessage(g);
                break;
            case STATE_EXIT:
                paintCenteredText(g);
                break;
            case STATE_LIST:
                paintItemList(g);
                break;
        }
    }

    public void paintItemList(Graphics g) {
        // The block is centred vertically. With screenHeight 320, 4 items and line height 16, item
        // i sits at 128+16i.
        for (int i = 0; i < listItems.length; i++) {
            int x = (GameCanvas.screenWidth - g.getFont().stringWidth(listItems[i])) / 2;
            int y = (GameCanvas.screenHeight - listItems.length * GameCanvas.fontLineHeight) / 2 + i * GameCanvas.fontLineHeight;
            // The highlighted item gets the first colour pair and every other item the second.
            if (itemIndex == i) {
                TextRenderer.drawOutlinedText(g, listItems[i], x, y, 16711680, 15400704);
            } else {
                TextRenderer.drawOutlinedText(g, listItems[i], x, y, 6053888, 1048575);
            }
        }
    }

    public static void clearBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Centres the lines vertically in the space above the softkey bar, but never higher than
     * topMargin. With viewHeight 300, topMargin 5, softkeyHeight 22 and three 16-pixel lines, y is
     * (300-5-22-48)/2 = 112. currentLines must be non-null here.
     */
    public void paintCenteredText(Graphics g) {
        int x = leftMargin;
        int y = (GameCanvas.viewHeight - topMargin - softkeyHeight - currentLines.length * GameCanvas.fontLineHeight) / 2;
        if (y < topMargin) {
            y = topMargin;
        }
        paintLines(g, x, y);
        paintPageIndicator(g);
    }

    public void paintMessage(Graphics g) {
        if (currentLines == null) {
            return;
        }
        // Lines start at y 5, raised to topMargin if that is larger, and paintLines adds topMargin
        // again, so with the initial margin of 5 the first line sits at 10.
        int x = leftMargin;
        int y = 5;
        if (y < topMargin) {
            y = topMargin;
        }
        paintLines(g, x, y);
        paintPageIndicator(g);
        GameCanvas.drawSoftkeys(g, actionLabels[0], actionLabels[1]);
    }

    /**
     * Draws only the lines of pageIndex, from pageIndex*linesPerPage up to the start of the next
     * page or the end of the array.
     */
    public void paintLines(Graphics g, int x, int y) {
        if (currentLines == null) {
            return;
        }
        int start = pageIndex * linesPerPage;
        int end = pageIndex * linesPerPage + linesPerPage;
        if (end > currentLines.length) {
            end = currentLines.length;
        }
        int y2 = 0;
        int color = 15334913;
        for (int i = start; i < end; i++) {
            y2 = y + topMargin + i % linesPerPage * GameCanvas.fontLineHeight;
            // The first line of each page is drawn centred as a heading
            if (i == start) {
                TextRenderer.drawCenteredShadowText(g, currentLines[i], x, y2, 860165, color);
            } else {
                TextRenderer.drawOutlinedText(g, currentLines[i], x, y2, 860165, color);
            }
        }
    }

    public void paintPageIndicator(Graphics g) {
        // Shows one-based numbers, so pageIndex 0 with pageCount 1 reads "←1/2→".
        String text = "←" + (pageIndex + 1) + "/" + "" + (pageCount + 1) + "→";
        int x = GameCanvas.screenWidth / 2 - g.getFont().stringWidth(text) / 2;
        int y = GameCanvas.viewHeight - 2;
        g.setColor(65535);
        TextRenderer.drawOutlinedText(g, text, x, y, 0, 65535);
        if ((GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(10)) && pageIndex > 0) {
            pageIndex--;
        }
        if ((GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(12)) && pageIndex < pageCount) {
            pageIndex++;
        }
    }

    public void paintSendProgress(Graphics g) {
        String text = TextRenderer.replaceToken(descriptionTemplate, "a", "" + progress);
        text = TextRenderer.replaceToken(text, "b", maxAttempts - progress + "");
        text = TextRenderer.replaceToken(text, "c", progress + 1 + "");
        String[] lines = TextRenderer.wrapText(text, GameCanvas.screenWidth - GameCanvas.sideInset / 2);
        drawCenteredLines(g, lines, GameCanvas.screenHeight / 2 - lines.length * GameCanvas.fontLineHeight / 2);
        // The labels sit in the two lower corners.
        g.drawString("Tiếp tục gửi", 5, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Hu\u1ef7", GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void paintPurchaseWait(Graphics g) {
        switch (selectedItem) {
            case 2:
                String[] lines = {"Mua hàng ..."};
                drawCenteredLines(g, lines, GameCanvas.screenHeight / 2);
                break;
        }
    }

    public void paintSentMessage(Graphics g) {
        // Centred around mid-screen: two 16-pixel lines on a 320-pixel screen start at 160-16 =
        // 144.
        String[] lines = TextRenderer.wrapText(resultMessages[0], GameCanvas.screenWidth - GameCanvas.sideInset / 2);
        drawCenteredLines(g, lines, GameCanvas.screenHeight / 2 - lines.length * GameCanvas.fontLineHeight / 2);
    }

    public void paintFailedMessage(Graphics g) {
        // Same layout as paintSentMessage, using the second result text.
        String[] lines = TextRenderer.wrapText(resultMessages[1], GameCanvas.screenWidth - GameCanvas.sideInset / 2);
        drawCenteredLines(g, lines, GameCanvas.screenHeight / 2 - lines.length * GameCanvas.fontLineHeight / 2);
    }

    public void paintEmpty(Graphics g) {
    }

    // Fills the area with a vertical column of tiles and a top and bottom border row
    public static void drawTiledBand(Graphics g, Image tile, Image topImg, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        // One tile more than fits: height 100 with a 32-pixel tile gives 100/32+1 = 4 tiles at
        // offsets 0, 32, 64 and 96, the clip cutting off the last; stepX here holds the tile
        // height, the vertical step.
        int stepY = height / tile.getHeight() + 1;
        int stepX = tile.getHeight();
        for (int i = 0; i < stepY; i++) {
            g.drawImage(tile, x, y + i * stepX, 0);
        }
        int topW = topImg.getWidth();
        int topH = topImg.getHeight();
        // Border images run left to right across width, with one extra to cover the remainder,
        // once at the top and once flush with the bottom edge.
        stepX = width / topW + 1;
        for (int i = 0; i < stepX; i++) {
            g.drawImage(topImg, x + i * topW, y, 0);
            g.drawImage(topImg, x + i * topW, y + height - topH, 0);
        }
        // Resets the clip to the full screen, not to whatever clip was set before the call.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Each line is centred horizontally on the screen and stacked one fontLineHeight below the
     * last, starting at y; a null array draws nothing.
     */
    public static void drawCenteredLines(Graphics g, String[] lines, int y) {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            int x = (GameCanvas.screenWidth - g.getFont().stringWidth(lines[i])) / 2;
            TextRenderer.drawOutlinedText(g, lines[i], x, y + i * GameCanvas.fontLineHeight, 0, 16777215);
        }
    }
}
