/*
 * Loads the shipped resource files through the program's own loaders and checks what they produce:
 * sequence frame counts, map size and tiles, archive entries and sampled pixel colours. A game is
 * built once before any test, and each test then reads its files by resource path.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped sprite data, map and archives, read through the first commit's own loaders.
 */
public class ResourcesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Support.newGame();
    }

    @Test
    public void crdSequencePlaysToItsEndThroughSpriteAnimator() {
        SpriteAnimator sprite = new SpriteAnimator(new String[]{"/girl-head.png", "/girl-body.png", "/ball.png", "/effect.png", "/char4.png"}, "/girl.crd");
        // Sequence 24 appears in the next test as a power kick sequence needing at least 22 frames
        // in girl.crd; frameDelay 1 lets the cursor move on every update.
        sprite.requestSequence(24);
        sprite.frameDelay = 1;
        sprite.loopsLeft = 0;
        Image screen = Image.createImage(64, 64);
        int shown = 0;
        // The loop stops when the cursor reaches frame 22 or after 40 rounds; exactly 22 draws
        // means one frame per update.
        for (int i = 0; i < 40 && sprite.frameCursor < 22; i++) {
            sprite.drawLayers(screen.getGraphics(), 32, 48);
            sprite.update();
            shown++;
        }
        assertEquals(22, shown);
        assertEquals(22, sprite.getFrameCount());
        int rgb[] = new int[1];
        // The sample sits 8 pixels above the draw anchor (32, 48), the same offset and colour
        // MatchTest checks on the kickoff taker.
        screen.getRGB(rgb, 0, 1, 32, 40, 1, 1);
        assertEquals(0x2050d0, rgb[0] & 0xffffff);
    }

    /**
     * Every sequence Player2 waits on has the frames it waits for (DESIGN's table), or a player
     * would stay stuck in that action.
     */
    @Test
    public void everySheetHoldsTheFramesPlayer2WaitsFor() {
        String home[] = {"/bobo.crd", "/bobo2.crd", "/char2.crd", "/girl.crd", "/character.crd"};
        int powerKick[] = {19, 19, 19, 22, 22};
        for (int i = 0; i < home.length; i++) {
            SpriteData data = new SpriteAnimator().loadSpriteData(home[i]);
            assertFrames(data, GameCanvas.homeAnimTable[10][0], 8);
            assertFrames(data, GameCanvas.homeAnimTable[12][0], 6);
            assertFrames(data, GameCanvas.homeAnimTable[5][0], 9);
            assertFrames(data, GameCanvas.homeAnimTable[15][0], 5);
            // Sequences 24 and 25 need 19 frames in the first three sheets and 22 in girl.crd and
            // character.crd.
            assertFrames(data, 24, powerKick[i]);
            assertFrames(data, 25, powerKick[i]);
            assertFrames(data, 37, 1);
        }
        SpriteData away = new SpriteAnimator().loadSpriteData("/enemy/enemy.crd");
        assertFrames(away, GameCanvas.awayAnimTable[10][0], 7);
        assertFrames(away, GameCanvas.awayAnimTable[12][0], 5);
        assertFrames(away, 13, 8);
        assertFrames(away, 29, 1);
        String keepers[] = {"/keeper.crd", "/keeper_left.crd", "/enemyK.crd", "/bg/oldman.crd"};
        for (int i = 0; i < keepers.length; i++) {
            SpriteData data = new SpriteAnimator().loadSpriteData(keepers[i]);
            for (int seq = 4; seq <= 8; seq++) {
                assertFrames(data, seq, 8);
            }
            assertFrames(data, 11, 8);
            assertFrames(data, 10, 12);
            assertFrames(data, 9, 5);
        }
        assertFrames(new SpriteAnimator().loadSpriteData("/effect.crd"), 3, 4);
        assertFrames(new SpriteAnimator().loadSpriteData("/skill.crd"), 6, 1);
    }

    static void assertFrames(SpriteData data, int sequence, int frames) {
        // The bound check runs first so a short table fails with the sequence number instead of
        // throwing; a sheet that failed to parse has sequenceCount 0 and fails here.
        assertTrue("sequence " + sequence, sequence < data.sequenceCount);
        assertTrue("sequence " + sequence + " frames", data.sequences[sequence].frameCount >= frames);
    }

    @Test
    public void shippedMapLoadsThroughTileMapAndDraws() {
        TileMap map = new TileMap(240, 300);
        assertTrue(map.loadMap("/pitch.map", "/map/tiles.pak"));
        assertEquals(48, TileMap.mapColumns);
        assertEquals(22, TileMap.mapRows);
        assertEquals(16, TileMap.tileWidth);
        assertEquals(5, map.tileImages.length);
        for (int i = 0; i < map.tileImages.length; i++) {
            assertNotNull(map.tileImages[i]);
        }
        // goal nets at both ends of the mouth rows, the halfway line in column 24
        assertEquals(4, map.tileAt(0, 10, 0));
        assertEquals(4, map.tileAt(47, 10, 0));
        assertEquals(3, map.tileAt(24, 10, 0));
        Image screen = Image.createImage(240, 300);
        // offsetX -264 puts pitch x 384, the left edge of column 24, at screen x 120; screen x 40
        // then falls in column 19 at pitch x 304.
        TileMap.offsetX = -384 + 120;
        TileMap.offsetY = 0;
        map.drawLayers(screen.getGraphics(), true, false);
        int rgb[] = new int[2];
        screen.getRGB(rgb, 0, 2, 120, 100, 2, 1);
        assertEquals(0xc8e8c8, rgb[0] & 0xffffff);
        screen.getRGB(rgb, 0, 2, 40, 100, 2, 1);
        assertEquals(0x30a030, rgb[0] & 0xffffff);
        // the buffered path draws a mirrored (transform 1) tile too
        TileMap.useOffscreen = true;
        try {
            assertTrue(map.loadMap("/pitch.map", "/map/tiles.pak"));
        } finally {
            TileMap.useOffscreen = false;
        }
        map.tileFlags[24][6] = 1;
        Image buffered = Image.createImage(240, 300);
        map.paint(buffered.getGraphics());
        buffered.getRGB(rgb, 0, 2, 120, 100, 2, 1);
        assertEquals(0xc8e8c8, rgb[0] & 0xffffff);
    }

    @Test
    public void archiveReadsStoredAndPackedEntries() throws Exception {
        ImageArchive archive = new ImageArchive("/sample.pak", true);
        assertTrue(archive.loaded);
        byte stored[] = archive.extractEntry("/stored.txt");
        byte packed[] = archive.extractEntry("/packed.txt");
        assertTrue(new String(stored, "UTF-8").startsWith("Sân bóng"));
        // The packed entry extracts to more bytes than its span in the archive minus 4, so it was
        // expanded, and it must match the stored copy byte for byte.
        assertTrue(packed.length > archive.entryOffsets[1] - archive.entryOffsets[0] - 4);
        assertArrayEquals(stored, packed);
        assertEquals(-1, archive.findEntry("/missing.txt"));
        // a string entry loses its leading mark and nothing is added; an empty one is empty
        byte text[] = "\ufeffSân".getBytes("UTF-8");
        assertEquals("Sân", ImageArchive.decodeString(text, 0, text.length));
        assertEquals("", ImageArchive.decodeString(text, 0, 0));
        assertNotNull(new ImageArchive("/map/tiles.pak", true).createImage("/3.png"));
    }
}
