/**
 * Holds one sequence as a fixed-size list of layer-frame numbers, with a position and finished
 * flag.
 */
public class Animation {

    int frameCount;
    short frames[];
    int index;
    boolean finished;

    public void release() {
        frames = null;
    }

    public Animation(int frameCount) {
        this.frameCount = frameCount;
        frames = new short[frameCount];
        index = 0;
        finished = false;
    }
}
