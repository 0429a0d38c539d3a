package decoder;

/**
 * Shared state of the hidden-string character decoder (com.selbevia.origo.a.OrigoDeviceEligibilityCallback):
 * the lock its callers hold and the position they advance. Only lets the callers compile and run; no
 * decoding is written here.
 */
public final class CharDecoderState {
    public static final Object lock = new Object();
    public static int index;

    private CharDecoderState() {
    }
}
