/**
 * Describes one composed frame as five parallel arrays, one slot per layer: source image, region
 * within that image, draw transform, and x and y offset, all sized to layerCount.
 */
public class LayerFrame {

    int layerCount;
    byte imageIndexes[];
    short frameIndexes[];
    byte transforms[];
    short offsetXs[];
    short offsetYs[];

    public void clear() {
        imageIndexes = null;
        frameIndexes = null;
        transforms = null;
        offsetXs = null;
        offsetYs = null;
    }

    public LayerFrame(int layerCount) {
        this.layerCount = layerCount;
        imageIndexes = new byte[layerCount];
        frameIndexes = new short[layerCount];
        transforms = new byte[layerCount];
        offsetXs = new short[layerCount];
        offsetYs = new short[layerCount];
    }
}
