/*
 * Loads a tile map resource and its tile images and paints the map as the view scrolls. loadMap
 * parses the bytes through the shared dataOffset cursor, fills the tile and flag grids and loads
 * one image per distinct tile number; it must run before any painting. paintTiles keeps a
 * wrap-around offscreen buffer, redrawing only tiles that scroll into view and blitting the buffer
 * in up to four pieces. It needs useOffscreen set during loadMap, the only place the buffer is
 * created. drawLayers draws both tile layers straight to the screen. Scroll offsets, map and tile
 * sizes are static, shared by all instances.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

    /**
     * Read position in mapData for readShort and readByte; loadMap zeroes it before parsing.
     */
    int dataOffset;
    int extraCount;
    int canvasWidth;
    int canvasHeight;
    /**
     * With prevStartX and prevStartY, the tile range already in the offscreen buffer; paintTiles
     * compares it with the new range to find what to redraw.
     */
    int prevEndX;
    int prevEndY;
    Graphics graphics;
    static int screenHeight;
    static int screenWidth;
    static int mapColumns;
    static int mapRows;
    static int tileWidth;
    static int tileHeight;
    /**
     * Whole tiles across the screen; maxTileY is the row count plus one.
     */
    static int maxTileX;
    static int maxTileY;
    /**
     * Must be true before loadMap for the buffer and its Graphics to exist.
     */
    static boolean useOffscreen = false;
    static Image offscreenImage;
    static Image tileImage;
    /**
     * Indexed [column][row]; tileIds holds layer 0 and tileAttrs layer 1 of each cell.
     */
    int tileIds[][];
    int tileAttrs[][];
    /**
     * Bits 0 to 2 hold the layer 0 transform, bits 3 and up the layer 1 transform.
     */
    int tileFlags[][];
    public boolean needsRedraw = true;
    public int prevStartX;
    public int prevStartY;
    byte mapData[];
    Image tileImages[];
    private String variantTag;
    public static ImageArchive resourceLoader;
    short tileIdList[];
    static final int DEFAULT_LAYER = 0;
    String tilesPath;
    /**
     * View scroll in pixels, kept zero or negative as the modulo math in paintTiles requires.
     */
    static int offsetX;
    static int offsetY;
    static final String mapResourceDir = "/map";
    String tileSetPath;

    /**
     * Screen size is static, so a new map object resets it for every other instance too.
     */
    TileMap(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Reads, in order: column and row counts as shorts, tile width and height as bytes, the grid,
     * two flag lists and a trailing count byte. Returns true whenever it returns; a missing
     * resource surfaces as a NullPointerException on the first read.
     */
    public boolean loadMap(String mapName, String tilesPath) {
        clearData();
        needsRedraw = true;
        dataOffset = 0;
        if (mapData == null) {
            mapData = readResource(mapName, mapResourceDir);
        }
        mapColumns = readShort();
        mapRows = readShort();
        tileWidth = readByte();
        tileHeight = readByte();
        tileIds = new int[mapColumns][mapRows];
        tileAttrs = new int[mapColumns][mapRows];
        readTileGrid();
        tileFlags = new int[mapColumns][mapRows];
        short lowFlagCount = readShort();
        int i = 0;
        // Each entry names a cell by row-major index: with 20 columns, position 45 is column 5,
        // row 2. Values are added, so repeated entries for one cell sum.
        while (i < lowFlagCount) {
            short position = readShort();
            int x = position % mapColumns;
            int y = position / mapColumns;
            byte flag = readByte();
            tileFlags[x][y] += flag;
            i++;
        }
        short highFlagCount = readShort();
        i = 0;
        while (i < highFlagCount) {
            short position = readShort();
            int x = position % mapColumns;
            int y = position / mapColumns;
            byte flag = readByte();
            // Shifted by 3 so it sits above the layer 0 transform bits.
            tileFlags[x][y] += flag << 3;
            i++;
        }
        extraCount = readByte();
        loadTiles(tilesPath);
        this.tilesPath = tilesPath;
        // With a 240 by 320 screen and 16-pixel tiles: maxTileX 15, maxTileY 21, and the buffer is
        // 16 by 22 tiles, 256 by 352 pixels. A zero tile size throws ArithmeticException here.
        maxTileX = screenWidth / tileWidth;
        maxTileY = screenHeight / tileHeight + 1;
        if (useOffscreen) {
            offscreenImage = Image.createImage((maxTileX + 1) * tileWidth, (maxTileY + 1) * tileHeight);
            canvasWidth = offscreenImage.getWidth();
            canvasHeight = offscreenImage.getHeight();
            graphics = offscreenImage.getGraphics();
            graphics.setColor(0);
        }
        return true;
    }

    public short readShort() {
        // Big-endian signed short; the low byte is masked so its sign bit does not spread. Bytes
        // 0x01, 0xF4 give 500.
        short value = (short) (mapData[dataOffset] << 8 | mapData[dataOffset + 1] & 255);
        dataOffset += 2;
        return value;
    }

    /**
     * Drops the old map bytes and tile images before a reload and asks the VM to collect them.
     */
    public void clearData() {
        mapData = null;
        tileImages = null;
        System.gc();
    }

    /**
     * Image i is loaded for tileIdList[i], so indexOfTile's 1-based result minus one selects it.
     * Afterwards the archive field is replaced by one opened from tileSetPath.
     */
    public void loadTiles(String tilesPath) {
        resourceLoader = null;
        resourceLoader = new ImageArchive(tilesPath, true);
        System.gc();
        tileIdList = collectTileIds();
        tileImages = new Image[tileIdList.length];
        for (int i = 0; i < tileIdList.length; i++) {
            tileImages[i] = resourceLoader.createImage(new StringBuffer().append("/").append(tileIdList[i]).append(".png").toString());
        }
        resourceLoader = null;
        System.gc();
        resourceLoader = new ImageArchive(tileSetPath, true);
    }

    /**
     * Same full read and header test as SpriteAnimator.readResource, against ImageArchive's
     * signatures: bytes 0 to 2 must equal SIGNATURE_RAW, and a byte 3 equal to SIGNATURE_RAW[3]
     * sends the rest through decompressLzss. SIGNATURE_COMPRESSED[3], or any other byte 3, returns
     * the bytes as read; failures print the path and trace and return null.
     */
    public static byte[] readResource(String path, String dir) {
        try {
            if (dir != null) {
                path = new StringBuffer().append(dir).append(path).toString();
            }
            InputStream resourceStream = TileMap.class.getResourceAsStream(path);
            // Read to the end: available() and a single read may both stop short of the file.
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n = resourceStream.read(chunk); n != -1; n = resourceStream.read(chunk)) {
                whole.write(chunk, 0, n);
            }
            byte[] data = whole.toByteArray();
            // 0 = compressed, 1 = unknown header, 2 = alternate header (kept raw)
            int format = 0;
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte header[] = new byte[4];
            input.read(header);
            for (int i = 2; i >= 0; i--) {
                if (header[i] != ImageArchive.SIGNATURE_RAW[i]) {
                    format = 1;
                }
            }
            if (format == 0 && header[3] != ImageArchive.SIGNATURE_RAW[3]) {
                if (header[3] == ImageArchive.SIGNATURE_COMPRESSED[3]) {
                    format = 2;
                } else {
                    format = 1;
                }
            }
            if (format == 0) {
                ImageArchive.decompressLzss(input, output, 0, 1);
                data = output.toByteArray();
            }
            output.close();
            input.close();
            resourceStream.close();
            return data;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(path).append("!!").toString());
            e.printStackTrace();
            return null;
        }
    }

    public void paintTiles(Graphics g) {
        // Example: offsetX -200 with 16-pixel tiles gives startX 12 and endX 27.
        int startX = -offsetX / tileWidth;
        int endX = startX + maxTileX;
        int startY = -offsetY / tileHeight;
        int endY = startY + maxTileY;
        System.out.println(new StringBuffer().append("startx=").append(startX).toString());
        System.out.println(new StringBuffer().append("endx=").append(endX).toString());
        // First paint after loadMap: clear the whole buffer and draw the full visible range.
        if (needsRedraw) {
            needsRedraw = false;
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            redrawRange(startX, startY, endX, endY);
            prevStartX = startX;
            prevEndX = endX;
            prevStartY = startY;
            prevEndY = endY;
        }
        // Horizontal scroll draws only columns new to the view, over the rows already buffered.
        // From 12..27 to 14..29 draws 28 and 29; a jump from 0..15 to 40..55 clamps from to 40,
        // drawing the whole new range.
        if (prevStartX != startX) {
            int from, to;
            if (startX < prevStartX) {
                from = startX;
                to = prevStartX - 1;
                if (to > endX) {
                    to = endX;
                }
            } else {
                from = prevEndX + 1;
                to = endX;
                if (from < startX) {
                    from = startX;
                }
            }
            redrawRange(from, prevStartY, to, prevEndY);
            prevStartX = startX;
            prevEndX = endX;
        }
        // Runs after the column update, so new rows span the column range just stored.
        if (prevStartY != startY) {
            int from, to;
            if (startY < prevStartY) {
                from = startY;
                to = prevStartY - 1;
                if (to > endY) {
                    to = endY;
                }
            } else {
                from = prevEndY + 1;
                to = endY;
                if (from < startY) {
                    from = startY;
                }
            }
            redrawRange(prevStartX, from, prevEndX, to);
            prevStartY = startY;
            prevEndY = endY;
        }
        // left and right are buffer x of the view's edges, top and bottom buffer y. Java's % keeps
        // the sign, so offsets must be zero or negative. Example: canvasWidth 256, offsetX -200,
        // width 240 give left 200, right 184; the view wraps and is blitted as 56- and 184-pixel
        // strips.
        int left = -offsetX % canvasWidth;
        int right = (-offsetX + screenWidth) % canvasWidth;
        int top = -offsetY % canvasHeight;
        int bottom = (-offsetY + screenHeight) % canvasHeight;
        // right > left means no horizontal wrap and bottom > top no vertical wrap; otherwise each
        // piece is clipped and drawn on its own, the second starting where the first ends.
        if (right > left) {
            if (bottom > top) {
                g.drawImage(offscreenImage, -left, -top, 0);
            } else {
                // Example: canvasHeight 352, offsetY -300, screen height 320 give top 300, bottom
                // 268; buffer rows 300 to 351 fill the top 52 screen rows and rows 0 to 267 the
                // remaining 268.
                g.setClip(0, 0, screenWidth, canvasHeight - top);
                g.drawImage(offscreenImage, -left, -top, 0);
                g.setClip(0, canvasHeight - top, screenWidth, bottom);
                g.drawImage(offscreenImage, -left, canvasHeight - top, 0);
            }
        } else if (bottom > top) {
            g.setClip(0, 0, canvasWidth - left, screenHeight);
            g.drawImage(offscreenImage, -left, -top, 0);
            g.setClip(canvasWidth - left, 0, right, screenHeight);
            g.drawImage(offscreenImage, canvasWidth - left, -top, 0);
        } else {
            g.setClip(0, 0, canvasWidth - left, canvasHeight - top);
            g.drawImage(offscreenImage, -left, -top, 0);
            g.setClip(canvasWidth - left, 0, right, canvasHeight - top);
            g.drawImage(offscreenImage, canvasWidth - left, -top, 0);
            g.setClip(0, canvasHeight - top, canvasWidth - left, bottom);
            g.drawImage(offscreenImage, -left, canvasHeight - top, 0);
            g.setClip(canvasWidth - left, canvasHeight - top, right, bottom);
            g.drawImage(offscreenImage, canvasWidth - left, canvasHeight - top, 0);
        }
        // Leaves the clip on the full screen for later drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void paint(Graphics g) {
        paintTiles(g);
    }

    /**
     * Draws from tile images straight to g with no buffer: layer 0 when bBackground, layer 1 when
     * bForeground. lastColumn and lastRow return counts, not indexes; the column loop includes its
     * end, the row loop does not.
     */
    public void drawLayers(Graphics g, boolean bBackground, boolean bForeground) {
        int startCol = firstColumn();
        int startRow = firstRow();
        int cols = lastColumn();
        int rows = lastRow();
        int iEndCol = startCol + cols;
        int jEndRow = startRow + rows;
        for (int j = startRow; j < jEndRow; j++) {
            for (int i = startCol; i <= iEndCol; i++) {
                // The range can run past the map's edges, so cells outside it are skipped.
                if (j < mapRows && i < mapColumns && j >= 0 && i >= 0) {
                    if (bBackground) {
                        g.setClip(GameCanvas.viewLeft, 0, screenWidth, screenHeight);
                        // The sign of a cell value is dropped before lookup; index 0 means no
                        // image for it.
                        int index = indexOfTile(Math.abs(tileAt(i, j, DEFAULT_LAYER)));
                        if (index > 0 && index <= tileImages.length) {
                            // Background tiles use the low three flag bits as transform and are
                            // shifted right by GameCanvas.viewLeft.
                            drawClippedRegion(g, tileImages[index - 1], 0, 0, tileWidth, tileHeight, tileFlags[i][j] & 7, i * tileWidth + offsetX + GameCanvas.viewLeft, j * tileHeight + offsetY);
                        }
                    }
                    if (bForeground) {
                        int index = indexOfTile(Math.abs(tileAt(i, j, 1)));
                        if (index > 0 && index <= tileImages.length) {
                            drawClippedRegion(g, tileImages[index - 1], 0, 0, tileWidth, tileHeight, tileFlags[i][j] >> 3, i * tileWidth + offsetX, j * tileHeight + offsetY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inclusive tile ranges; cells outside the map are skipped. Each cell goes to its ring slot:
     * canvasWidth >> 4 divides by 16, so with canvasWidth 256 there are 16 slots and column 20
     * lands at x = 4 * 16 = 64; slots line up with buffer tiles when tiles are 16 pixels.
     */
    public void redrawRange(int startCol, int startRow, int endCol, int endRow) {
        graphics.setColor(0);
        for (int i = startCol; i <= endCol; i++) {
            if (i >= 0 && i < mapColumns) {
                int cx = i % (canvasWidth >> 4) * tileWidth;
                for (int j = startRow; j <= endRow; j++) {
                    if (j >= 0 && j < mapRows) {
                        int cy = j % (canvasHeight >> 4) * tileHeight;

                        int n = tileIds[i][j];

                        if (n < 0) {
                            n *= -1;
                        }
                        int m = indexOfTile(n);

                        if (m > 0 && tileImages[m - 1] != null) {
                            drawClippedRegion(graphics, tileImages[m - 1], 0, 0, tileWidth, tileHeight, tileFlags[i][j] & 7, cx, cy);
                            // Transform 1 is TRANS_MIRROR_ROT180, a vertical flip. Such tiles are
                            // drawn again one pixel higher with the clip moved up as well, so the
                            // flipped image shifts up a row while the bottom row from the first
                            // pass stays; skipped when variantTag is "E2".
                            if ((tileFlags[i][j] & 7) == 1 && !"E2".equals(variantTag)) {
                                drawClippedRegion(graphics, tileImages[m - 1], 0, 0, tileWidth, tileHeight, tileFlags[i][j] & 7, cx, cy - 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans every short of the grid, both layers of each cell, straight from mapData past the
     * 6-byte header. Each absolute value above zero is kept once in first-seen order, and ids is
     * sized for every short differing. Example: shorts 3, -3, 0, 7 give {3, 7}.
     */
    public short[] collectTileIds() {
        short ids[] = new short[mapColumns * mapRows * 2];
        short count = 0;
        for (int i = 0; i < mapColumns * mapRows * 2 * 2; i += 2) {
            boolean isNew = true;
            short n = (short) Math.abs(mapData[i + 6] << 8 | mapData[i + 6 + 1] & 255);
            for (int k = 0; k < ids.length; k++) {
                if (n == ids[k]) {
                    isNew = false;
                    break;
                }
            }
            if (isNew && n > 0) {
                ids[count] = n;
                count++;
            }
        }
        short result[] = new short[count];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids[i];
        }
        ids = null;
        return result;
    }

    /**
     * 1-based position in tileIdList by linear scan, or 0 for a non-positive or unknown id.
     */
    public int indexOfTile(int tileId) {
        if (tileId <= 0) {
            return 0;
        }
        for (int k = 0; k < tileIdList.length; k++) {
            if (tileIdList[k] == tileId) {
                return k + 1;
            }
        }
        return 0;
    }

    /**
     * The zero-size guard covers calls before loadMap. Example: offsetX -200 with 16-pixel tiles
     * gives column 12.
     */
    public final int firstColumn() {
        if (tileWidth <= 0) {
            return 0;
        }
        return Math.abs(offsetX) / tileWidth;
    }

    public final int firstRow() {
        if (tileHeight <= 0) {
            return 0;
        }
        return Math.abs(offsetY) / tileHeight;
    }

    /**
     * A count: when the map's right edge meets the screen's right edge, maxTileX columns are
     * enough; otherwise two more are drawn.
     */
    public final int lastColumn() {
        if (((mapColumns * tileWidth) + offsetX) == screenWidth) {
            return maxTileX;
        }
        return maxTileX + 2;
    }

    public final int lastRow() {
        if (((mapRows * tileHeight) + offsetY) == screenHeight) {
            return maxTileY;
        }
        return maxTileY + 1;
    }

    public byte readByte() {
        byte value = mapData[dataOffset];
        dataOffset++;
        return value;
    }

    /**
     * Each cell takes 4 bytes after the 6-byte header, layer 0 first. Example: 20 columns, column
     * 3, row 2, layer 1: which is 86, doubled to 172, plus 2 + 6 gives byte 180, which equals 6 +
     * (2 * 20 + 3) * 4 + 2.
     */
    public final int tileAt(int col, int row, int layer) {
        return readShortAt(((mapColumns * 2 * row) + (col * 2)), layer);
    }

    /**
     * Returns 0 with no map data and -1 when the short would fall outside it.
     */
    public final short readShortAt(int which, int layer) {
        if (mapData == null) {
            return 0;
        }
        which *= 2;
        int i = which + layer * 2 + 6;
        int next = i + 1;
        if (i < 0 || i >= mapData.length || next < 0 || next >= mapData.length) {
            return -1;
        }
        return (short) ((mapData[i] << 8) | mapData[next] & 0xff);
    }

    /**
     * Row-major, two shorts per cell, matching the offsets tileAt computes.
     */
    public void readTileGrid() {
        for (int j = 0; j < mapRows; j++) {
            for (int i = 0; i < mapColumns; i++) {
                tileIds[i][j] = readShort();
                tileAttrs[i][j] = readShort();
            }
        }
    }

    /**
     * Skips null images. The size test subtracts the source offset from the size; every caller in
     * this class passes offset 0, where it rejects a tile larger than its image.
     */
    public static void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (image == null) {
            return;
        }
        if (width - x_src > image.getWidth() || height - y_src > image.getHeight()) {
            return;
        }
        g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, 0);
    }

    /**
     * Width and height swap in the clip for transforms 4 to 7, which turn the tile by 90 degrees;
     * afterwards the clip is reset to the view area starting at GameCanvas.viewLeft.
     */
    public static void drawClippedRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest) {
        if (transform < 4) {
            g.setClip(x_dest, y_dest, width, height);
            g.clipRect(x_dest, y_dest, width, height);
        } else {
            g.setClip(x_dest, y_dest, height, width);
            g.clipRect(x_dest, y_dest, height, width);
        }
        drawRegion(g, image, x_src, y_src, width, height, transform, x_dest, y_dest, 0);
        g.setClip(GameCanvas.viewLeft, 0, screenWidth, screenHeight);
    }
}
