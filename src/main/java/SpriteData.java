/*
 * Decodes a sprite description in one pass in the constructor, filling three tables that refer to
 * each other by index: layer frames point at images and frames, and sequences list layer frame
 * ids. Reads follow file order exactly, so the layout and the read order must change together. A
 * failed read is caught and printed; fields read before it keep their values and later ones keep
 * their defaults.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Parsed .crd sprite data, big-endian throughout:
 * rowCount (short), then per row its length (short) and that many rectangles (x, y, w, h shorts);
 * layerFrameCount (short), then per layer frame its layer count (byte) and per layer image index
 * (byte), frame index (short), transform (byte), offset x and y (shorts);
 * sequenceCount (short), then per sequence its frame count (short) and that many layer frame ids
 * (shorts);
 * initialA and initialB (shorts). A null or short file leaves the counts at 0.
 */
public class SpriteData {

    int rowCount;
    short rowLengths[];
    Region rows[][];
    int layerFrameCount;
    LayerFrame layerFrames[];
    int sequenceCount;
    Animation sequences[];
    int initialA;
    int initialB;

    public SpriteData(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Counts are signed shorts, so a value above 32767 comes back negative and the array
            // allocation throws, which the catch below absorbs.
            rowCount = in.readShort();
            rowLengths = new short[rowCount];
            rows = new Region[rowCount][];
            for (int i = 0; i < rowCount; i++) {
                rowLengths[i] = in.readShort();
                rows[i] = new Region[rowLengths[i]];
                for (int k = 0; k < rowLengths[i]; k++) {
                    // Java evaluates arguments left to right, so the four shorts reach Region in
                    // file order.
                    rows[i][k] = new Region(in.readShort(), in.readShort(), in.readShort(), in.readShort());
                }
            }
            layerFrameCount = in.readShort();
            layerFrames = new LayerFrame[layerFrameCount];
            for (int i = 0; i < layerFrameCount; i++) {
                LayerFrame frame = new LayerFrame(in.readByte());
                // Each layer record is 8 bytes: image index 1, frame index 2, transform 1, offset
                // x 2, offset y 2.
                for (int k = 0; k < frame.layerCount; k++) {
                    frame.imageIndexes[k] = in.readByte();
                    frame.frameIndexes[k] = in.readShort();
                    frame.transforms[k] = in.readByte();
                    frame.offsetXs[k] = in.readShort();
                    frame.offsetYs[k] = in.readShort();
                }
                layerFrames[i] = frame;
            }
            sequenceCount = in.readShort();
            sequences = new Animation[sequenceCount];
            for (int i = 0; i < sequenceCount; i++) {
                Animation sequence = new Animation(in.readShort());
                for (int k = 0; k < sequence.frameCount; k++) {
                    sequence.frames[k] = in.readShort();
                }
                sequences[i] = sequence;
            }
            initialA = in.readShort();
            initialB = in.readShort();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
