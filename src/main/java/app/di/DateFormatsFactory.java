/*
 * Derives DateFormats from a SessionCache. get pulls the cache from its provider, passes it to the
 * module's provideDateFormats and returns the non-null result.
 */
package app.di;

import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.data.model.response.DateFormats;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class DateFormatsFactory implements Factory<DateFormats>
{
  private final AppModule module;
  private final Provider<SessionCache> sessionCacheProvider;

  public DateFormatsFactory(AppModule module, Provider<SessionCache> sessionCacheProvider)
  {
    this.module = module;
    this.sessionCacheProvider = sessionCacheProvider;
  }

  /**
   * The cache is fetched inside get, so the formats come from the SessionCache the provider
   * returns at call time, not one captured when the factory was built.
   */
  @Override
  public DateFormats get()
  {
    return provideDateFormats(module, sessionCacheProvider.get());
  }


  /**
   * Calls provideDateFormats with the given SessionCache and returns the formats through Preconditions.checkNotNullFromProvides.
   */
  public static DateFormats provideDateFormats( AppModule instance, SessionCache sessionCache )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideDateFormats( sessionCache ) );
  }
}
