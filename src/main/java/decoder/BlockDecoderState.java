package decoder;

/**
 * Shared state of the hidden-string block decoder (com.selbevia.origo.a.OrigoDeviceEligibilityCallback):
 * the lock its callers hold, the position and the two block halves they work on. Only lets the callers
 * compile and run: the key schedule and round function of the hidden-string scheme are not written, so
 * permuteKeys leaves the keys as they are and roundFunction adds nothing.
 */
public final class BlockDecoderState {
    public static final Object lock = new Object();
    public static int index;
    public static int left;
    public static int right;

    private BlockDecoderState() {
    }

    public static void permuteKeys(int[] keys) {
    }

    public static int roundFunction(int half) {
        return 0;
    }
}
