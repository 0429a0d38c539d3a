package co.rallaro.sdk.util;

import java.io.Closeable;
import java.io.IOException;
import timber.log.Timber;

public final class Closeables {
    private Closeables() {
    }

    /** Closes a stream that may be null; a failure to close is only logged. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Timber.w(e, "Could not close %s", closeable);
        }
    }
}
