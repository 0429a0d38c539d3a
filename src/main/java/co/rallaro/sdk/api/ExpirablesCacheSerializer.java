/*
 * Turns the cached map of presences, keyed by string, into JSON and back for DualCache. It uses a
 * Moshi instance whose Date adapter is null-safe. A failure in either direction is logged, then
 * rethrown as an IllegalArgumentException that carries no cause or message.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

import java.util.Map;

import timber.log.Timber;

/**
 * Converts from Map<String, Presence> to JSON and vice versa
 */
public class ExpirablesCacheSerializer implements CacheSerializer<Map<String, Presence>> {

    /**
     * Built once per serializer. The parameterized Map<String, Presence> type makes Moshi return a
     * map adapter with typed values rather than a raw one.
     */
    private JsonAdapter<Map<String, Presence>> adapter =
            MoshiBuilders.buildMoshiWithoutCardsAdapterNullSafeDates().adapter(Types.newParameterizedType(Map.class, String.class, Presence.class));

    @Override public Map<String, Presence> fromString(String content) {
        try {
            return adapter.fromJson(content);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to deserialise: %s", t.toString());
            // Only this exception type reaches DualCache. The original error survives only in the
            // log entry above.
            throw new IllegalArgumentException();
        }
    }

    @Override public String toString(Map<String, Presence> expirables) {
        try {
            return adapter.toJson(expirables);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to serialise: %s", t.toString());
            throw new IllegalArgumentException();
        }
    }

}
