/*
 * Turns a single cached Presence into JSON and back for DualCache, using the Moshi instance with
 * null-safe dates. A failure is logged and rethrown as an IllegalArgumentException with no cause.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.JsonAdapter;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

import timber.log.Timber;

/**
 * Converts from Presence to JSON and vice versa
 */
public class PresenceCacheSerializer implements CacheSerializer<Presence> {

    /**
     * Created once per serializer and reused for every read and write.
     */
    private JsonAdapter<Presence> adapter =
            MoshiBuilders.buildMoshiWithoutCardsAdapterNullSafeDates().adapter(Presence.class);

    @Override public Presence fromString(String content) {
        try {
            return adapter.fromJson(content);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to deserialise: %s", t.toString());
            // DualCache sees only this exception type; the underlying error appears only in the
            // log.
            throw new IllegalArgumentException();
        }
    }

    @Override public String toString(Presence presence) {
        try {
            return adapter.toJson(presence);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to serialise: %s", t.toString());
            throw new IllegalArgumentException();
        }
    }

}
