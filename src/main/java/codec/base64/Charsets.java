package codec.base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Utility class to provide constants for standard {@link Charset}s.
 */
public final class Charsets {

    /**
     * Unicode UTF8 charset instance.
     */
    public static final Charset UTF_8;

    static {
          // Uses the platform constant, so no lookup by name can fail.
          UTF_8 = StandardCharsets.UTF_8;
    }

}
