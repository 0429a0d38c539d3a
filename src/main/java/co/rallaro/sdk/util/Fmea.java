package co.rallaro.sdk.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Failure-mode descriptions of the SDK's system log tags (see SysLog), keyed by tag.
 */
public class Fmea {
    public final Map<String, String> MAP;

    public Fmea() {
        Map<String, String> map = new HashMap<>();
        MAP = Collections.unmodifiableMap(map);
    }
}
