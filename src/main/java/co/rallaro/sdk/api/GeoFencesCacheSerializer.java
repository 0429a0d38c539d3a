/*
 * Turns the cached list of geofence records into JSON and back for DualCache. Any failure while
 * serialising or parsing is logged and rethrown as an IllegalArgumentException with no cause.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

import co.rallaro.geofence.data.GeoFenceInfo;
import java.util.List;

import timber.log.Timber;

/**
 * Converts from List<GeoFenceInfo> to JSON and vice versa
 */
public class GeoFencesCacheSerializer implements CacheSerializer<List<GeoFenceInfo>> {

    /**
     * Uses the plain Moshi instance, so no Date, RFC 3339 or timestamp-qualifier adapters are
     * registered for GeoFenceInfo fields.
     */
    private JsonAdapter<List<GeoFenceInfo>> adapter =
            MoshiBuilders.buildPlainMoshi().adapter(Types.newParameterizedType(List.class, GeoFenceInfo.class));

    @Override public List<GeoFenceInfo> fromString(String content) {
        try {
            return adapter.fromJson(content);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to deserialise: %s", t.toString());
            // The caller sees only this exception type; the underlying error appears only in the
            // log.
            throw new IllegalArgumentException();
        }
    }

    @Override public String toString(List<GeoFenceInfo> geoFences) {
        try {
            return adapter.toJson(geoFences);
        } catch (Throwable t) {
            Timber.e(new Exception(t), "Failed to serialise: %s", t.toString());
            throw new IllegalArgumentException();
        }
    }

}
