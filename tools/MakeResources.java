/*
 * Generates placeholder game assets and one test archive, writing them below the working directory
 * into src/main/resources and src/test/resources. main calls one builder per asset. pngBytes makes
 * single-colour RGB images. The Crd class collects rectangles, layered frames and frame sequences,
 * which home, away, keeper, effect and skill fill in before serialising. pitch builds a tile map,
 * compresses it with packed and stores its tiles with archive, and midi builds a one-track tune.
 * Every builder ends in write, which creates the parent directories and overwrites the file.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's placeholder resources: flat-colour PNGs, the .crd sprite data, the pitch map
 * (LZSS-packed) and its tile archive, the MIDI tune, and the test archive with a stored and a
 * packed entry. Run from the repository root: java tools/MakeResources.java
 */
public class MakeResources {

    /**
     * Relative path, so the output lands in the right place only when the program is started from
     * the repository root.
     */
    static final String OUT = "src/main/resources";
    static final int HOME = 0x2050d0, HOME_HEAD = 0x80a0f0, KEEPER = 0xe0e000;
    /**
     * TEAM and TEAM_HEAD are indexed together by team number 0 to 5, so both need six entries to
     * match the loop in main.
     */
    static final int TEAM[] = {0xd02020, 0xf0f0f0, 0xf08000, 0x9030c0, 0x20c0c0, 0x202020};
    static final int TEAM_HEAD[] = {0xf08080, 0xb0b0b0, 0xf0c080, 0xc090e0, 0x90f0f0, 0x707070};

    public static void main(String[] args) throws IOException {
        png("/softkey.png", 240, 20, 0x202020);
        png("/ball.png", 40, 8, 0xffffff);
        png("/effect.png", 24, 24, 0xffe040);
        png("/skill.png", 32, 32, 0xff8000);
        png("/god.png", 32, 32, 0xffd700);
        png("/keeper.png", 16, 24, KEEPER);
        png("/enemyK.png", 16, 24, KEEPER);
        png("/bg/oldman.png", 14, 26, 0x909090);
        String heads[] = {"/bobo-head.png", "/char2-head.png", "/girl-head.png", "/head.png"};
        String bodies[] = {"/bobo-body.png", "/body.png", "/girl-body.png"};
        String extras[] = {"/char1.png", "/char2.png", "/char4.png", "/char5.png"};
        for (String h : heads) png(h, 10, 10, HOME_HEAD);
        for (String b : bodies) png(b, 14, 20, HOME);
        for (String e : extras) png(e, 8, 8, HOME);
        for (int t = 0; t < 6; t++) {
            png("/enemy/team" + t + ".png", 14, 20, TEAM[t]);
            png("/enemy/team" + t + "-head.png", 10, 10, TEAM_HEAD[t]);
        }
        // home sheets: image order as Player2 names them, and the power kick length per side
        home("/bobo.crd", 5, 0, 1, 19);
        home("/bobo2.crd", 5, 0, 1, 19);
        home("/char2.crd", 5, 0, 3, 19);
        home("/girl.crd", 5, 0, 1, 22);
        home("/character.crd", 5, 0, 3, 22);
        away("/enemy/enemy.crd");
        keeper("/keeper.crd", 3);
        keeper("/keeper_left.crd", 3);
        keeper("/enemyK.crd", 3);
        keeper("/bg/oldman.crd", 1);
        effect("/effect.crd");
        skill("/skill.crd");
        pitch();
        write(OUT + "/music.mid", midi());
        // A non-ASCII sentence written twice, so its UTF-8 bytes include multi-byte characters and
        // the second copy can be packed as back-references to the first.
        byte text[] = "Sân bóng: cỏ, vạch vôi, khung thành. Sân bóng: cỏ, vạch vôi, khung thành.".getBytes("UTF-8");
        // The test archive holds the same text once as it is and once LZSS-packed. archive throws
        // if either length has a byte equal to 13.
        write("src/test/resources/sample.pak", archive(new String[]{"stored.txt", "packed.txt"}, new byte[][]{text, packed(text)}));
    }

    // ==================== SPRITE DATA ====================

    /**
     * A .crd being built: rows of rectangles per image, layered frames, sequences.
     */
    static class Crd {
        /**
         * Number of image slots. Every slot gets a rectangle list, and the slot index is what
         * layer records refer to as their image.
         */
        int images;
        java.util.List<int[]>[] rows;
        java.util.List<int[][]> layerFrames = new java.util.ArrayList<>();
        java.util.List<int[]> sequences = new java.util.ArrayList<>();

        @SuppressWarnings("unchecked")
        Crd(int images) {
            this.images = images;
            // Generic array creation is not allowed in Java, so a raw List array is made and
            // filled, hence the unchecked suppression.
            rows = new java.util.List[images];
            for (int i = 0; i < images; i++) {
                rows[i] = new java.util.ArrayList<>();
            }
        }

        /**
         * Returns the rectangle's index within that image's list, which layer records use as their
         * rect field.
         */
        int rect(int image, int x, int y, int w, int h) {
            rows[image].add(new int[]{x, y, w, h});
            return rows[image].size() - 1;
        }

        /** layers: {image, rect, transform, offsetX, offsetY} each */
        int layerFrame(int[]... layers) {
            layerFrames.add(layers);
            return layerFrames.size() - 1;
        }

        /**
         * Missing slots below index are filled with the one-frame sequence {0}, and a later call
         * for the same index replaces the earlier one. For example, calling sequence(5, ...) on an
         * empty list first adds {0} at indices 0 to 4.
         */
        void sequence(int index, int... frames) {
            while (sequences.size() <= index) {
                sequences.add(new int[]{0});
            }
            sequences.set(index, frames);
        }

        /**
         * Layout, all big-endian: image count; then per image a rectangle count and x, y, w, h
         * shorts; frame count and per frame a layer count byte followed by image byte, rect short,
         * transform byte and two offset shorts; sequence count and per sequence a length and frame
         * indices; then two zero shorts. Image and transform are written as single bytes, so
         * values above 255 keep only their low byte.
         */
        byte[] bytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeShort(images);
            for (int i = 0; i < images; i++) {
                // Each image is given at least one rectangle (a 4 x 4 at the origin), so slots no
                // frame uses still hold a non-empty list. This changes rows, so a second call sees
                // the added rectangle.
                if (rows[i].isEmpty()) {
                    rows[i].add(new int[]{0, 0, 4, 4});
                }
                out.writeShort(rows[i].size());
                for (int[] r : rows[i]) {
                    for (int v : r) out.writeShort(v);
                }
            }
            out.writeShort(layerFrames.size());
            for (int[][] g : layerFrames) {
                out.writeByte(g.length);
                for (int[] l : g) {
                    out.writeByte(l[0]);
                    out.writeShort(l[1]);
                    out.writeByte(l[2]);
                    out.writeShort(l[3]);
                    out.writeShort(l[4]);
                }
            }
            out.writeShort(sequences.size());
            for (int[] s : sequences) {
                out.writeShort(s.length);
                for (int f : s) out.writeShort(f);
            }
            out.writeShort(0);
            out.writeShort(0);
            return b.toByteArray();
        }
    }

    static int[] repeat(int frame, int count) {
        int s[] = new int[count];
        java.util.Arrays.fill(s, frame);
        return s;
    }

    /** An outfield player: standing, two running poses, a crouch and a fall, from a head and a body. */
    static int[] outfield(Crd c, int head, int body) {
        int tall = c.rect(body, 0, 0, 14, 20);
        // The crouch body is the lower 16 rows of the same body image.
        int low = c.rect(body, 0, 4, 14, 16);
        int face = c.rect(head, 0, 0, 10, 10);
        int stand = c.layerFrame(new int[]{body, tall, 0, -7, -20}, new int[]{head, face, 0, -5, -29});
        int runA = c.layerFrame(new int[]{body, tall, 0, -7, -22}, new int[]{head, face, 0, -5, -31});
        int runB = c.layerFrame(new int[]{body, tall, 0, -6, -20}, new int[]{head, face, 0, -4, -29});
        int crouch = c.layerFrame(new int[]{body, low, 0, -7, -16}, new int[]{head, face, 0, -5, -25});
        int fallen = c.layerFrame(new int[]{body, tall, 5, -10, -14}, new int[]{head, face, 0, 10, -12});
        return new int[]{stand, runA, runB, crouch, fallen};
    }

    /**
     * Sequences 0 to 37 all exist; any index not set below stays a single standing frame. Images
     * other than head and body get only the default rectangle from bytes().
     */
    static void home(String path, int images, int head, int body, int powerKick) throws IOException {
        Crd c = new Crd(images);
        int g[] = outfield(c, head, body);
        int stand = g[0], runA = g[1], runB = g[2], crouch = g[3], fallen = g[4];
        // Filling every index first means no slot keeps the {0} placeholder from sequence, which
        // would point at whatever frame 0 is.
        for (int i = 0; i < 38; i++) c.sequence(i, stand);
        int run[] = {runA, runB, runA, stand};
        c.sequence(0, stand, runA);
        c.sequence(1, run);
        c.sequence(2, stand, runA);
        c.sequence(3, run);
        c.sequence(5, stand, stand, crouch, crouch, crouch, crouch, stand, stand, stand);
        c.sequence(6, runA, runA, stand, stand);
        c.sequence(7, runA, stand);
        c.sequence(12, crouch);
        c.sequence(13, repeat(fallen, 8));
        c.sequence(14, crouch, crouch, fallen, fallen, fallen, fallen, crouch, stand);
        c.sequence(16, stand, crouch, crouch, crouch, crouch, stand);
        c.sequence(19, stand, runA, stand, runA, stand);
        for (int i = 8; i <= 11; i++) c.sequence(i, runA, runB);
        for (int i = 34; i <= 37; i++) c.sequence(i, runA, runB);
        c.sequence(20, stand, runA, stand, runA);
        c.sequence(21, stand, runA, stand, runA);
        // The first half alternates stand and runA, and the rest is crouch apart from two closing
        // stands. With powerKick 19: indices 0 to 8 alternate starting with stand, 9 to 16 crouch,
        // 17 and 18 stand. With 22: 0 to 10 alternate, 11 to 19 crouch, 20 and 21 stand.
        int kick[] = new int[powerKick];
        for (int i = 0; i < powerKick; i++) {
            kick[i] = i < powerKick / 2 ? (i % 2 == 0 ? stand : runA) : (i < powerKick - 2 ? crouch : stand);
        }
        // Sequences 24 and 25 share the same array object.
        c.sequence(24, kick);
        c.sequence(25, kick);
        write(OUT + path, c.bytes());
    }

    /**
     * Away sheet: four images, with the body on image 0 and the head on image 1; images 2 and 3
     * get only the default rectangle. Sequences 0 to 29 are set.
     */
    static void away(String path) throws IOException {
        Crd c = new Crd(4);
        int g[] = outfield(c, 1, 0);
        int stand = g[0], runA = g[1], runB = g[2], crouch = g[3], fallen = g[4];
        for (int i = 0; i < 30; i++) c.sequence(i, stand);
        int run[] = {runA, runB, runA, stand};
        c.sequence(0, stand, runA);
        c.sequence(1, run);
        c.sequence(2, stand, runA);
        c.sequence(3, run);
        c.sequence(7, runA, stand);
        c.sequence(8, crouch);
        c.sequence(9, repeat(fallen, 6));
        c.sequence(10, crouch, crouch, fallen, fallen, fallen, crouch, stand);
        c.sequence(12, stand, crouch, crouch, crouch, stand);
        c.sequence(13, stand, stand, crouch, crouch, crouch, crouch, stand, stand);
        c.sequence(29, runA, runA, stand, stand);
        write(OUT + path, c.bytes());
    }

    /**
     * Keeper frames use only image 0. Any further images requested get the default rectangle, and
     * sequences 0 to 11 are set.
     */
    static void keeper(String path, int images) throws IOException {
        Crd c = new Crd(images);
        int tall = c.rect(0, 0, 0, 14, 22);
        int low = c.rect(0, 0, 8, 14, 14);
        int stand = c.layerFrame(new int[]{0, tall, 0, -7, -22});
        int step = c.layerFrame(new int[]{0, tall, 0, -7, -23});
        int up = c.layerFrame(new int[]{0, tall, 5, -11, -30});
        int down = c.layerFrame(new int[]{0, tall, 5, -11, -8});
        int crouch = c.layerFrame(new int[]{0, low, 0, -7, -14});
        for (int i = 0; i < 12; i++) c.sequence(i, stand);
        c.sequence(0, crouch, crouch);
        c.sequence(1, stand, step);
        c.sequence(2, stand, step);
        c.sequence(4, stand, stand, up, up, up, up, up, crouch);
        c.sequence(5, stand, stand, down, down, down, down, down, crouch);
        c.sequence(6, stand, crouch, crouch, crouch, crouch, crouch, crouch, crouch);
        c.sequence(7, up, up, up, up, crouch, crouch, stand, stand);
        c.sequence(8, down, down, down, down, crouch, crouch, stand, stand);
        c.sequence(11, crouch, crouch, crouch, crouch, crouch, crouch, stand, stand);
        c.sequence(9, stand, crouch, stand, step, stand);
        c.sequence(10, crouch, crouch, crouch, crouch, crouch, crouch, stand, stand, step, step, stand, stand);
        write(OUT + path, c.bytes());
    }

    static void effect(String path) throws IOException {
        Crd c = new Crd(1);
        // The large frame covers the whole 24 x 24 image. The small frame is its centre 16 x 16
        // cut, at offsets that keep its bottom four pixels above where the large one ends.
        int big = c.layerFrame(new int[]{0, c.rect(0, 0, 0, 24, 24), 0, -5, -20});
        int small = c.layerFrame(new int[]{0, c.rect(0, 4, 4, 16, 16), 0, -1, -16});
        for (int i = 0; i < 5; i++) c.sequence(i, small);
        c.sequence(3, big, small, big, small);
        c.sequence(4, small, big);
        write(OUT + path, c.bytes());
    }

    static void skill(String path) throws IOException {
        Crd c = new Crd(2);
        int aura = c.layerFrame(new int[]{0, c.rect(0, 0, 0, 32, 32), 0, -6, -26});
        int glow = c.layerFrame(new int[]{1, c.rect(1, 0, 0, 32, 32), 0, -6, -28});
        // Image 0 (aura) and image 1 (glow) each get one full 32 x 32 rectangle. Sequences 0 to 6
        // default to aura, and 5 and 6 alternate the two.
        for (int i = 0; i < 7; i++) c.sequence(i, aura);
        c.sequence(5, aura, glow);
        c.sequence(6, glow, aura);
        write(OUT + path, c.bytes());
    }

    // ==================== PITCH ====================

    static final int GRASS = 1, STRIPE = 2, LINE = 3, NET = 4, STAND = 5;

    /**
     * 48 x 22 tiles of 16 px: stands above and below, touchlines on rows 2 and 19 (player y 0 and
     * 251 sit 48 px lower on the map), end lines on columns 1 and 46, halfway on column 24, and
     * the goal nets on columns 0 and 47 for rows 8-13 (mouth y 88-168).
     */
    static void pitch() throws IOException {
        // Map layout: column and row counts as shorts, tile width and height as bytes, then one
        // pair of shorts per tile row by row (tile id, then 0), then two zero shorts and a zero
        // byte.
        int cols = 48, rows = 22;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeShort(cols);
        out.writeShort(rows);
        out.writeByte(16);
        out.writeByte(16);
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                int id;
                // Order matters: the stand rows win over everything, then the edge columns (nets
                // only on rows 8 to 13), and only then the lines. So a touchline never reaches
                // columns 0 or 47.
                if (j < 2 || j > 19) {
                    id = STAND;
                } else if (i == 0 || i == 47) {
                    id = j >= 8 && j <= 13 ? NET : STAND;
                } else if (j == 2 || j == 19 || i == 1 || i == 46 || i == 24) {
                    id = LINE;
                } else {
                    // Grass alternates in bands four columns wide. Columns 2 and 3 give 0, which
                    // is GRASS, and columns 4 to 7 give 1, which is STRIPE.
                    id = i / 4 % 2 == 0 ? GRASS : STRIPE;
                }
                out.writeShort(id);
                out.writeShort(0);
            }
        }
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
        write(OUT + "/map/pitch.map", packed(b.toByteArray()));
        // Indexed by tile id, so entry 0 is unused and ids 1 to 5 map to entries 1 to 5. Archive
        // entry k-1 is named k + ".png".
        int colors[] = {0, 0x30a030, 0x28902a, 0xc8e8c8, 0xd0d0d0, 0x404048};
        String names[] = new String[5];
        byte tiles[][] = new byte[5][];
        for (int id = 1; id <= 5; id++) {
            names[id - 1] = id + ".png";
            // a size with a 13 among its bytes would cut its index record: pad with a text chunk
            for (int pad = 0; tiles[id - 1] == null || hasByte13(tiles[id - 1].length); pad++) {
                // pad 0 adds no text chunk. pad 1 adds a tEXt chunk of 12 + 9 bytes, and each
                // further step adds one byte, so the loop ends at the first length with no byte
                // equal to 13.
                tiles[id - 1] = pngBytes(16, 16, colors[id], pad);
            }
        }
        write(OUT + "/map/tiles.pak", archive(names, tiles));
    }

    /**
     * ImageArchive's layout: total size, index size and entry count (ints), then per entry a
     * 4-byte size and its name ended by byte 13, then the entries back to back.
     */
    static byte[] archive(String names[], byte entries[][]) throws IOException {
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < names.length; i++) {
            byte e[] = entries[i];
            if (hasByte13(e.length)) {
                throw new IOException(names[i] + ": its size would cut the index");
            }
            DataOutputStream idx = new DataOutputStream(index);
            idx.writeInt(e.length);
            idx.write(names[i].getBytes("UTF-8"));
            idx.write(13);
            data.write(e);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // 12 counts the three header ints themselves, so the total is the whole archive's length.
        out.writeInt(12 + index.size() + data.size());
        out.writeInt(index.size());
        out.writeInt(names.length);
        out.write(index.toByteArray());
        out.write(data.toByteArray());
        return b.toByteArray();
    }

    /**
     * Checks the low three bytes only. For example, 269 is 0x10D and its low byte is 13, so it
     * gives true; 300 is 0x12C and gives false.
     */
    static boolean hasByte13(int n) {
        return (n & 255) == 13 || (n >> 8 & 255) == 13 || (n >> 16 & 255) == 13;
    }

    // ==================== LZSS ====================

    /**
     * The header 10 11 12 33, then LZSS as the game reads it: a 4096-byte window starting zeroed
     * with writes from 4078, flag bits low first (1 a literal, 0 a reference), a reference being
     * a 12-bit window position and a length of 3 to 18.
     */
    static byte[] packed(byte in[]) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Four marker bytes come before the compressed stream.
        out.write(10);
        out.write(11);
        out.write(12);
        out.write(33);
        byte window[] = new byte[4096];
        int r = 4078;
        int i = 0;
        while (i < in.length) {
            int flags = 0;
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            for (int bit = 0; bit < 8 && i < in.length; bit++) {
                int bestLength = 0, bestPos = 0;
                // Brute force over every window position for each input byte: it takes up to 4096
                // * 18 comparisons per step, but it finds the longest match anywhere in the
                // window.
                for (int p = 0; p < 4096; p++) {
                    int k = 0;
                    while (k < 18 && i + k < in.length) {
                        int idx = (p + k) & 4095;
                        // written is how far idx lies ahead of the write position r. For a
                        // position the copy itself will already have overwritten when the reader
                        // gets there (written < k), the byte compared is the input byte that will
                        // be there by then. This allows overlapping matches, the same way a
                        // byte-by-byte decoder copies.
                        int written = (idx - r) & 4095;
                        byte v = written < k ? in[i + written] : window[idx];
                        if (v != in[i + k]) break;
                        k++;
                    }
                    if (k > bestLength) {
                        bestLength = k;
                        bestPos = p;
                    }
                }
                // Matches shorter than 3 are not worth a 2-byte reference, so they become a 1-byte
                // literal with its flag bit set.
                if (bestLength >= 3) {
                    block.write(bestPos & 255);
                    // The first byte holds the low 8 bits of the position. The second byte holds
                    // the high 4 bits in its upper nibble and the length minus 3 in its lower
                    // nibble. For position 0x123 and length 5 this gives 0x23, then 0x12.
                    block.write((bestPos >> 4 & 0xf0) | (bestLength - 3));
                } else {
                    bestLength = 1;
                    flags |= 1 << bit;
                    block.write(in[i]);
                }
                // Both literals and references advance the window exactly as the reader will,
                // keeping the two windows in step.
                for (int k = 0; k < bestLength; k++) {
                    window[r] = in[i++];
                    r = (r + 1) & 4095;
                }
            }
            // Each flag byte comes before the up-to-eight items it describes. In a last group with
            // fewer items, the unused high bits stay 0.
            out.write(flags);
            out.write(block.toByteArray(), 0, block.size());
        }
        return out.toByteArray();
    }

    // ==================== PNG AND MIDI ====================

    static void png(String path, int w, int h, int rgb) throws IOException {
        write(OUT + path, pngBytes(w, h, rgb, 0));
    }

    static byte[] pngBytes(int w, int h, int rgb, int pad) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Every scanline starts with PNG filter type 0 (none), followed by 8-bit red, green
            // and blue per pixel.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte buf[] = new byte[65536];
        // A single deflate call after finish(). Only the n bytes it wrote into the 64 KiB buffer
        // become the IDAT data.
        int n = deflater.deflate(buf);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        b.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        // Bit depth 8, colour type 2 (truecolour RGB), then default compression, filter and no
        // interlace.
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(b, "IHDR", ihdr.toByteArray());
        byte idat[] = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(b, "IDAT", idat);
        if (pad > 0) {
            byte text[] = new byte[8 + pad];
            // The tEXt data is the keyword "Comment", its NUL separator, then pad bytes of 'x'. It
            // exists only to change the file's length.
            System.arraycopy("Comment\0".getBytes("ISO-8859-1"), 0, text, 0, 8);
            java.util.Arrays.fill(text, 8, text.length, (byte) 'x');
            chunk(b, "tEXt", text);
        }
        chunk(b, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(ByteArrayOutputStream b, String type, byte data[]) throws IOException {
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(data.length);
        byte t[] = type.getBytes("ISO-8859-1");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The PNG CRC covers the chunk type and data but not the length. The cast keeps the low 32
        // bits of the unsigned CRC value.
        d.writeInt((int) crc.getValue());
    }

    /** A placeholder tune: eight quarter notes on a piano, format 0. */
    static byte[] midi() throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int notes[] = {60, 64, 67, 72, 67, 64, 62, 55};
        for (int note : notes) {
            // Delta 0, note-on on channel 1, velocity 0x60.
            track.write(new byte[]{0, (byte) 0x90, (byte) note, 0x60});
            // Delta 0x81 0x40 is a variable-length number, 1 * 128 + 64 = 192 ticks, followed by a
            // note-off for the same note.
            track.write(new byte[]{(byte) 0x81, 0x40, (byte) 0x80, (byte) note, 0});
        }
        // End-of-track meta event, required at the end of every MIDI track.
        track.write(new byte[]{0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("MThd");
        d.writeInt(6);
        // Format 0, one track, 96 ticks per quarter note.
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(track.size());
        d.write(track.toByteArray());
        return b.toByteArray();
    }

    static void write(String path, byte data[]) throws IOException {
        File f = new File(path);
        // getParentFile is non-null here because every path passed in contains a directory.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
