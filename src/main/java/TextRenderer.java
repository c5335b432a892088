/*
 * Static text helpers built around one shared font: splitting and wrapping strings, replacing
 * tokens, measuring and drawing digit strings from images, and drawing text with outlines or
 * shadows. setFont, setFontSize and getLineHeight all replace font, and wrapText, stringWidth,
 * drawStyledText and drawCenteredShadowText use whichever font is current, while drawOutlinedText
 * draws with the font already set on the Graphics. setImageIndex must run before the image-string
 * methods, which read its spacing and base index.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    public static int fontSize = -1;
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight;
    public static int charSpacing;
    private static int imageBaseIndex;
    public static TiledImage fallbackRenderer;

    public static void setFont(Font f) {
        font = f;
    }

    public static final void setFontSize(int size) {
        if (size == fontSize) {
            return;
        }
        fontSize = size;
        // Switching back to -1 from another size leaves font null, so wrapText and stringWidth
        // need a font set again before use.
        if (fontSize == -1) {
            font = null;
            fontHeight = 0;
            return;
        }
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        // fontHeight is kept two pixels less than the font's own height.
        fontHeight = font.getHeight() - 2;
    }

    /**
     * Counts one part per separator plus one when the last character is not a separator, so "a,b"
     * and "a,b," both give "a" and "b", "a,,b" gives "a", "", "b", and an empty string gives an
     * empty array.
     */
    public static String[] splitByChar(String text, char separator) {
        int parts = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator || i == text.length() - 1) {
                parts++;
            }
        }
        String[] result = new String[parts];
        int idx = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                result[idx] = text.substring(start, i);
                start = i + 1;
                idx++;
            }
            if (i == text.length() - 1 && text.charAt(i) != separator) {
                result[idx++] = text.substring(start, text.length());
            }
        }
        return result;
    }

    /**
     * Unlike splitByChar, a trailing separator yields an empty last part: "a,b," gives "a", "b",
     * "". The temp array is sized one past the text length, which bounds the part count.
     */
    public static String[] splitByCharTrimmed(String text, char separator) {
        int count = 0;
        String[] temp = new String[text.length() + 1];
        int start = 0;
        int end = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                end = i;
                temp[count] = text.substring(start, end);
                start = i + 1;
                count++;
            }
        }
        if (end < text.length()) {
            temp[count] = text.substring(start, text.length());
            count++;
        }
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = temp[i];
        }
        return result;
    }

    // Breaks text into lines at newlines or when the accumulated width reaches maxWidth
    public static String[] wrapText(String text, int maxWidth) {
        int width = 0;
        int count = 0;
        int start = 0;
        String[] temp = new String[text.length() + 1];
        int end = 0;
        // When the running width reaches maxWidth the line ends before the character at i, which
        // opens the next line. With 6-pixel characters and maxWidth 20, "abcdef" reaches 24 at d
        // and gives "abc" and "def".
        for (int i = 0; i < text.length(); i++) {
            width += font.charWidth(text.charAt(i));
            if (width >= maxWidth || text.charAt(i) == '\n') {
                end = i;
                temp[count] = text.substring(start, end);
                start = end;
                if (text.charAt(end) == '\n') {
                    start++;
                }
                // The character that opens the next line counts toward its width.
                width = text.charAt(end) == '\n' ? 0 : font.charWidth(text.charAt(end));
                count++;
            }
        }
        // The tail starts at the last break, skipping a newline there; text ending in a newline
        // thus gets a final empty line, and text with no break comes back whole.
        if (end < text.length()) {
            if (text.charAt(end) == '\n') {
                end++;
            }
            temp[count] = text.substring(end, text.length());
            count++;
        }
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = temp[i];
        }
        return result;
    }

    // Replaces the first occurrence of token
    public static String replaceToken(String text, String token, String replacement) {
        // For example ("xYYYy", "YYY", "h") gives "xhy". The token must occur, since indexOf
        // returns -1 otherwise and substring(0, -1) throws.
        int start = text.indexOf(token);
        return new StringBuffer().append(text.substring(0, start)).append(replacement).append(text.substring(start + token.length(), text.length())).toString();
    }

    public static final int stringWidth(String s) {
        return font.stringWidth(s) - 1;
    }

    public static final int getLineHeight() {
        // Every call replaces font with the system face at fontSize, overriding any setFont. With
        // no size set (-1) it takes the small size that font starts with.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize == -1 ? Font.SIZE_SMALL : fontSize);
        return font.getHeight() + 3;
    }

    public static final void setImageIndex(int spacing, int baseIndex) {
        charSpacing = spacing;
        imageBaseIndex = baseIndex;
    }

    public static final int imageStringWidth(String s, Image[] images) {
        if (s == null || images == null) {
            return 0;
        }
        int count = s.length();
        // Every character is taken to be as wide as images[imageBaseIndex]: three characters 8
        // pixels wide with spacing 1 give 3*9-1 = 26.
        int w = images[imageBaseIndex].getWidth() + charSpacing;
        int total = count * w;
        return total - charSpacing;
    }

    // Draws a string of digits using one image per digit
    public static final void drawImageString(Graphics g, Image[] images, String s, int x, int y) {
        if (images == null) {
            return;
        }
        int w = images[imageBaseIndex].getWidth();
        w += charSpacing;
        for (int i = 0; i < s.length(); i++) {
            // Maps each digit c to images[imageBaseIndex + (c - '0')], so s should hold only
            // digits and must not be null.
            g.drawImage(images[imageBaseIndex + (s.charAt(i) - '0')], x, y, Graphics.LEFT | Graphics.TOP);
            x += w;
        }
    }

    // Draws the string at each of the nine surrounding offsets whose bit is set in the mask
    private static void drawOutline(Graphics g, String s, int x, int y, int clr, int mask) {
        if (mask != 0) {
            int x0 = x;
            int y0 = y;
            x--;
            y--;
            int b = 1;
            g.setColor(clr);
            while (true) {
                // Bits run row by row from the top-left: bit 0 is (-1,-1), bit 4 the centre and
                // bit 8 (+1,+1); x steps first, and through the short-circuit && y only advances
                // once x passes x0+1. Mask 495 draws the eight neighbours, 16 only the centre.
                if ((b & mask) != 0) {
                    g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
                }
                if (++x > x0 + 1 && ++y > y0 + 1) {
                    break;
                }
                if (x > x0 + 1) {
                    x = x0 - 1;
                }
                b <<= 1;
            }
        }
    }

    public static void drawStyledText(Graphics g, Image[] images, String s, int x, int y, int clr, int clr2, int attr) {
        // Bit 18 of attr with a leading digit draws through drawImageString instead; s must be
        // non-empty when that bit is set.
        if ((attr & 262144) != 0 && s.charAt(0) >= 48 && s.charAt(0) <= 57) {
            drawImageString(g, images, s, x, y);
            return;
        }
        g.setFont(font);
        // Bits 9 to 17 choose offsets for clr2, drawn first, then bits 0 to 8 for clr on top; (495
        // << 9) | 16 puts a clr2 ring around a clr centre.
        drawOutline(g, s, x, y, clr2, attr >> 9);
        drawOutline(g, s, x, y, clr, attr);
    }

    public static void drawCenteredShadowText(Graphics g, String s, int x, int y, int color, int textCol) {
        g.setColor(color);
        g.setFont(font);
        // x is ignored: the text is centred on half the screen width plus GameCanvas.centerOffset,
        // over four one-pixel shadow copies.
        int sx = (GameCanvas.screenWidth >> 1) + GameCanvas.centerOffset;
        g.drawString(s, sx - 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, sx + 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, sx, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(s, sx, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(textCol);
        g.drawString(s, sx, y, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawOutlinedText(Graphics g, String s, int x, int y, int color, int textCol) {
        g.setColor(color);
        // Anchor 0 is taken as TOP | LEFT in MIDP, so the four offset copies line up with the
        // final text.
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x, y + 1, 0);
        g.setColor(textCol);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void clearFallbackRenderer() {
        fallbackRenderer = null;
    }
}
