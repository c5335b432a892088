/*
 * Plays layered sprite animations built from packed resources. The constructor loads each image
 * and the sprite data through static, name-keyed caches shared by every instance. Sprite bytes
 * come from readResource, which reads the whole resource and runs LZSS-coded ones through
 * decompress, and setSpriteData copies the parsed tables into fields. Each update call applies the
 * requested sequence, maps the current frame number to a LayerFrame and advances the cursor every
 * frameDelay calls. draw or drawLayers then paints each layer of that frame as a clipped,
 * transformed image region; nothing is drawn until update has picked a frame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimator {

    /**
     * Indexed by a layer's image index; the same index also selects that image's row in
     * frameRects.
     */
    Image[] images;
    SpriteData sprite = null;
    LayerFrame currentLayer;
    Animation currentSequence;
    Animation[] sequences;
    /**
     * frameRects[image][frame] gives the source rectangle of one piece; the array is the one held
     * by the SpriteData it came from.
     */
    Region[][] frameRects;
    LayerFrame[] layers;
    short[] rowLengths;
    int rowCount;
    int layerFrameCount;
    int sequenceCount;
    int rowSpan;
    int columnSpan;
    int initialA;
    int initialB;
    int posX;
    int posY;
    int frameIndex;
    int frameOffset;
    /**
     * Position within currentSequence.frames; it can equal frameCount after a counted loop ends,
     * and then update picks no new layer frame.
     */
    int frameCursor;
    int frameId;
    int frameTotal;
    byte tickCounter = 0;
    /**
     * Number of update calls per frame; must not be zero, since update takes tickCounter modulo
     * this value.
     */
    byte frameDelay = 1;
    /**
     * -1 loops forever; a value n of zero or more plays n further passes after the current one,
     * then the cursor parks at the end.
     */
    byte loopsLeft = -1;
    byte requestedSequence;
    byte reservedFlag;
    /**
     * Cursor value every restart begins from; resetFrame clamps it to the sequence length.
     */
    byte startFrame;
    byte pendingFlag;
    /**
     * update does nothing while this equals STATE_ONCE.
     */
    byte state = 0;
    static final byte STATE_ACTIVE = 0;
    static final byte STATE_ONCE = 1;
    /**
     * Four-byte signatures readResource compares against; only byte 3 tells the two apart.
     */
    public static final byte headerPrimary[] = {10, 11, 12, 33};
    public static final byte headerAlternate[] = {10, 11, 12, 46};
    public static final byte magicBytes[] = {80, 76, 84, 69};
    static byte imageCount;

    /**
     * Capacity of each static cache; entries are never removed, so a 41st distinct name indexes
     * past the arrays.
     */
    static final byte CACHE_SIZE = 40;
    static String imageNames[] = new String[CACHE_SIZE];
    static Image imageCache[] = new Image[CACHE_SIZE];
    static byte resourceCount;
    static String resourceNames[] = new String[CACHE_SIZE];
    static SpriteData resourceCache[] = new SpriteData[CACHE_SIZE];

    public SpriteAnimator(String[] images, String data, boolean alpha) {
    }

    public SpriteAnimator() {
    }

    /**
     * The lookup compares name as given; a miss loads path followed by name (name alone when path
     * is null) and stores it under that joined key. A missing resource, or a full cache whose
     * store throws, returns null with nothing cached.
     */
    public static Image loadCachedImage(String name, String path) {
        int index = -1;
        for (int i = 0; i < imageCount; i++) {
            if (imageNames[i] != null && name.compareTo(imageNames[i]) == 0) {
                return imageCache[i];
            }
        }
        if (index == -1) {
            try {
                if (path != null) {
                    name = new StringBuffer().append(path).append(name).toString();
                }
                Image image = Image.createImage(name);
                imageNames[imageCount] = name;
                imageCache[imageCount] = image;
                imageCount++;
                return image;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reuses the SpriteData already built for this name, otherwise reads, parses and caches a new
     * one. A failed read reaches the SpriteData constructor as null data, and a full cache throws
     * ArrayIndexOutOfBoundsException here, since nothing catches it.
     */
    public SpriteData loadSpriteData(String name) {
        int index = -1;
        for (int i = 0; i < resourceCount; i++) {
            if (resourceNames[i] != null && name.compareTo(resourceNames[i]) == 0) {
                return resourceCache[i];
            }
        }
        if (index == -1) {
            byte[] data = readResource(name, "");
            resourceNames[resourceCount] = name;
            resourceCache[resourceCount] = new SpriteData(data);
            resourceCount++;
            return resourceCache[resourceCount - 1];
        }
        return null;
    }

    /**
     * Returns the whole resource, decoded when its header calls for it. A missing resource gives a
     * null stream, so the first read throws and the catch prints the path and returns null.
     */
    public static byte[] readResource(String path, String dir) {
        try {
            if (dir != null) {
                path = new StringBuffer().append(dir).append(path).toString();
            }
            InputStream resourceStream = SpriteAnimator.class.getResourceAsStream(path);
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
            // Consumes the four header bytes, so decompress starts reading right after them.
            input.read(header);
            // Bytes 0 to 2 must match headerPrimary for the resource to count as coded at all.
            for (int i = 2; i >= 0; i--) {
                if (header[i] != headerPrimary[i]) {
                    format = 1;
                }
            }
            // With a matching prefix, byte 3 equal to headerPrimary[3] keeps format 0;
            // headerAlternate[3] gives 2 and any other value 1.
            if (format == 0 && header[3] != headerPrimary[3]) {
                if (header[3] == headerAlternate[3]) {
                    format = 2;
                } else {
                    format = 1;
                }
            }
            // Formats 1 and 2 return the bytes exactly as read, header included.
            if (format == 0) {
                decompress(input, output, 0, 1);
                data = output.toByteArray();
            }
            output.close();
            input.close();
            resourceStream.close();
            return data;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(path).append("!!").toString());
            return null;
        }
    }

    // LZSS decoder; returns the number of bytes written, or -1 if none
    public static int decompress(ByteArrayInputStream in, ByteArrayOutputStream out, int written, int reserved) {
        // A 4096-slot ring window addressed by 12-bit offsets; a match is its 4-bit length nibble
        // plus threshold, plus one more byte because the copy loop is inclusive, so 3 to 18 bytes.
        int windowSize = 4096;
        int maxMatch = 18;
        int threshold = 2;
        int state = 0;
        int flags = 0;
        int writePos = 0;
        int copied = 0;
        int matchLength = 0;
        int matchPos = 0;
        // The window starts all zero, so references to slots not yet written yield zero bytes;
        // writes wrap with the mask, so only the first 4096 slots are used.
        byte[] slideWin = new byte[windowSize + maxMatch - 1];
        int total = 0;
        if (state == 0) {
            // Writing begins at slot 4096 - 18 = 4078; match offsets name absolute window slots,
            // so this start must agree with how the data was encoded.
            writePos = windowSize - maxMatch;
            flags = 0;
        }
        while (true) {
            // Copy phase: one byte per iteration from the match source to the write position, so
            // an overlapping match repeats bytes it has just written.
            if (state == 2 && copied <= matchLength) {
                // + and - bind tighter than &, so this reads (matchPos + copied) & 4095, wrapping
                // the source around the ring.
                byte value = slideWin[matchPos + copied & windowSize - 1];
                slideWin[writePos++] = value;
                out.write(value);
                written++;
                writePos &= windowSize - 1;
                copied++;
                total++;
            } else {
                // Each flag byte governs eight items, lowest bit first: OR-ing 0xFF00 puts ones
                // above the eight data bits, bit 8 stays set through seven shifts, and after the
                // eighth it is clear and the next flag byte is read.
                if (((flags = flags >>> 1) & 256) == 0) {
                    int next;
                    if ((next = in.read()) != -1) {
                        flags = next | 65280;
                    } else {
                        break;
                    }
                }
                // Bit set: one literal byte, stored in the window and the output alike.
                if ((flags & 1) == 1) {
                    int literal;
                    if ((literal = in.read()) != -1) {
                        slideWin[writePos++] = (byte) literal;
                        writePos &= windowSize - 1;
                        out.write((byte) literal);
                        written++;
                        total++;
                        state = 1;
                    } else {
                        break;
                    }
                } else {
                    int low;
                    int high;
                    // Bit clear: a two-byte reference. Example: low 0x34 and high 0x52 give offset
                    // 0x534 = 1332 and matchLength 2 + 2 = 4, and the copy then emits 5 bytes.
                    // Input ending between the two bytes ends decoding.
                    if ((low = in.read()) != -1 && (high = in.read()) != -1) {
                        matchPos = low | (high & 240) << 4;
                        matchLength = (high & 15) + threshold;
                        copied = 0;
                        state = 2;
                    } else {
                        break;
                    }
                }
            }
        }
        // Empty input, or input that ends right after a flag byte, yields -1 instead of 0.
        if (total == 0) {
            return -1;
        }
        return total;
    }

    /**
     * Images that fail to load stay null in images; drawRegion skips them, so those layers are
     * simply not drawn.
     */
    public SpriteAnimator(String imagePaths[], String dataPath) {
        images = new Image[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            images[i] = loadCachedImage(imagePaths[i], "");
        }
        sprite = loadSpriteData(dataPath);
        setSpriteData(sprite);
    }

    /**
     * Takes the SpriteData's arrays by reference, so animators built from the same cached resource
     * share the same Animation objects; null leaves the current tables in place.
     */
    public void setSpriteData(SpriteData data) {
        if (data != null) {
            rowCount = data.rowCount;
            rowLengths = data.rowLengths;
            frameRects = data.rows;
            layerFrameCount = data.layerFrameCount;
            layers = data.layerFrames;
            sequenceCount = data.sequenceCount;
            sequences = data.sequences;
            initialA = data.initialA;
            initialB = data.initialB;
        }
    }

    /**
     * Throws NullPointerException until selectSequence, usually through update, has set
     * currentSequence, and again after release.
     */
    public int getFrameCount() {
        return currentSequence.frameCount;
    }

    /**
     * Paints each layer of the current frame at (x, y) plus its offset. drawClippedRegion replaces
     * the clip set here and afterwards resets it to the view strip; any exception, such as a bad
     * index, is printed and stops the remaining layers.
     */
    public void drawLayers(Graphics g, int x, int y) {
        try {
            if (currentLayer != null && images != null) {
                for (int i = 0; i < currentLayer.layerCount; i++) {
                    byte imgIdx = currentLayer.imageIndexes[i];
                    short frameIdx = currentLayer.frameIndexes[i];
                    Region r = frameRects[imgIdx][frameIdx];
                    g.setClip(x + currentLayer.offsetXs[i], y + currentLayer.offsetYs[i], r.width, r.height);
                    drawClippedRegion(g, images[imgIdx], r.srcX, r.srcY, r.width, r.height, currentLayer.transforms[i], x + currentLayer.offsetXs[i], y + currentLayer.offsetYs[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawClippedRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest) {
        // Transforms 4 to 7 turn the region by 90 degrees, so the drawn area is height wide and
        // width tall and the clip swaps them to match.
        if (transform < 4) {
            g.setClip(x_dest, y_dest, width, height);
            g.clipRect(x_dest, y_dest, width, height);
        } else {
            g.setClip(x_dest, y_dest, height, width);
            g.clipRect(x_dest, y_dest, height, width);
        }
        drawRegion(g, image, x_src, y_src, width, height, transform, x_dest, y_dest, 0);
        // Restores a 240-pixel-wide clip starting at GameCanvas.viewLeft, so later drawing is not
        // confined to this piece.
        g.setClip(GameCanvas.viewLeft, 0, 240, GameCanvas.viewHeight);
    }

    public static void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (image == null) {
            return;
        }
        // Graphics.drawRegion throws IllegalArgumentException for a source area outside the image,
        // so such a piece is skipped instead.
        if (x_src + width > image.getWidth() || y_src + height > image.getHeight()) {
            return;
        }
        // The anchor argument is not passed on; 0 is treated as top-left.
        g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, 0);
    }

    /**
     * Runs once per game tick. requestedSequence is reapplied on every call, so a request takes
     * effect on the next one; frameCursor is not reset on a switch, and the length check keeps a
     * cursor left from a longer sequence from indexing past frames.
     */
    public void update() {
        if (state == STATE_ONCE) {
            return;
        }
        selectSequence(requestedSequence);
        if (currentSequence != null) {
            if (frameCursor < currentSequence.frames.length) {
                frameId = currentSequence.frames[frameCursor];
                currentLayer = layers[frameId];
                frameTotal = currentSequence.frameCount;
            }
            // With frameDelay 3, tickCounter goes 1, 2, 3; at 3 the cursor advances and the
            // counter restarts, so each frame shows for three calls.
            tickCounter++;
            if (tickCounter % frameDelay == 0) {
                frameCursor++;
                tickCounter = 0;
            }
            // With loopsLeft 1, the first pass end drops it to 0 and restarts; the second drops it
            // to -1, which is clamped to 0 while the cursor parks at frameCount and the last frame
            // stays shown. Every later call repeats that clamp.
            if (frameCursor >= currentSequence.frameCount) {
                if (loopsLeft == -1) {
                    resetFrame();
                } else {
                    loopsLeft--;
                    if (loopsLeft < 0) {
                        loopsLeft = 0;
                        frameCursor = (byte) currentSequence.frameCount;
                    } else {
                        resetFrame();
                    }
                }
            }
        }
    }

    /**
     * Out-of-range requests fall back to sequence 0; sequences must already be set.
     */
    public void requestSequence(int index) {
        if (index >= 0 && index < sequences.length) {
            requestedSequence = (byte) index;
        } else {
            requestedSequence = 0;
        }
    }

    /**
     * Clamps the same way, and does nothing before sprite data is set.
     */
    public void selectSequence(int index) {
        if (sequences == null) {
            return;
        }
        if (index < 0 || index >= sequences.length) {
            index = 0;
        }
        currentSequence = sequences[index];
    }

    /**
     * Example: frameCount 6 with startFrame 9 clamps to 6, so the cursor lands past the last
     * frame; update then picks no new frame and restarts on every call.
     */
    public void resetFrame() {
        if (startFrame >= currentSequence.frameCount) {
            startFrame = (byte) currentSequence.frameCount;
        }
        frameCursor = startFrame;
    }

    /**
     * Drops this animator's references only; the images and SpriteData stay in the static caches,
     * so a later load of the same name reuses them.
     */
    public void release() {
        sprite = null;
        currentLayer = null;
        currentSequence = null;
        frameRects = null;
        layers = null;
        sequences = null;
        images = null;
    }

    /**
     * Same layer walk as drawLayers, but each piece goes through drawLayerPiece, which leaves the
     * clip on the last piece drawn for the caller to reset.
     */
    public void draw(Graphics g, int x, int y) {
        try {
            if (currentLayer != null && images != null) {
                for (int i = 0; i < currentLayer.layerCount; i++) {
                    byte imgIdx = currentLayer.imageIndexes[i];
                    short frameIdx = currentLayer.frameIndexes[i];
                    Region r = frameRects[imgIdx][frameIdx];
                    g.setClip(x + currentLayer.offsetXs[i], y + currentLayer.offsetYs[i], r.width, r.height);
                    drawLayerPiece(g, images[imgIdx], r.srcX, r.srcY, r.width, r.height, currentLayer.transforms[i], x + currentLayer.offsetXs[i], y + currentLayer.offsetYs[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawLayerPiece(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest) {
        if (transform < 4) {
            g.setClip(x_dest, y_dest, width, height);
            g.clipRect(x_dest, y_dest, width, height);
        } else {
            g.setClip(x_dest, y_dest, height, width);
            g.clipRect(x_dest, y_dest, height, width);
        }
        drawRegion(g, image, x_src, y_src, width, height, transform, x_dest, y_dest, 0);
    }
}
