/*
 * Converts lists of Card to and from JSON strings for the dual cache, using one Moshi list adapter
 * built when the serializer is created. Both directions log any failure through Timber and then
 * throw a message-less IllegalArgumentException, so the cache sees a single exception type for any
 * unreadable or unwritable entry.
 */
package co.rallaro.sdk.api;

import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;

import java.util.List;

import timber.log.Timber;

public class CardsCacheSerializer implements CacheSerializer<List<Card>> {
  private final JsonAdapter<List<Card>> adapter = MoshiBuilders.buildMoshiWithCardsAdapter().adapter(Types.newParameterizedType(List.class, Card.class));


  @Override
  public List<Card> fromString(String s) {
    try {
      return adapter.fromJson(s);
    } catch (Throwable t) {
      Timber.e(new Exception(t), "Failed to deserialize: %s", t.toString());
      // The original throwable reaches only the log; it is not attached as the cause of this
      // exception.
      throw new IllegalArgumentException();
    }
  }

  @Override
  public String toString(List<Card> presenceList) {

    try {
      return adapter.toJson(presenceList);
    } catch (Throwable t) {
      Timber.e(new Exception(t), "Failed to serialise: %s", t.toString());
      throw new IllegalArgumentException();
    }
  }
}
