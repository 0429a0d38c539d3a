/*
 * Turns the cached timeline, a list of history entries, into JSON and back for DualCache. It uses
 * the Moshi instance with null-safe dates. A failure either way is logged and rethrown as an
 * IllegalArgumentException with no cause.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

import java.util.List;

import timber.log.Timber;

/**
 * Converts from List<HistoryEntry> to JSON and vice versa
 */
public class TimelineCacheSerializer implements CacheSerializer<List<HistoryEntry>> {

    /**
     * The parameterized List type gives Moshi the element class, so entries are read as
     * HistoryEntry objects.
     */
    private JsonAdapter<List<HistoryEntry>> adapter =
            MoshiBuilders.buildMoshiWithoutCardsAdapterNullSafeDates().adapter(Types.newParameterizedType(List.class, HistoryEntry.class));

    @Override public List<HistoryEntry> fromString(String content) {
        try {
            return adapter.fromJson(content);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to deserialise: %s", t.toString());
            // Only this exception type leaves the method; details stay in the log.
            throw new IllegalArgumentException();
        }
    }

    @Override public String toString(List<HistoryEntry> history) {
        try {
            return adapter.toJson(history);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to serialise: %s", t.toString());
            throw new IllegalArgumentException();
        }
    }

}
