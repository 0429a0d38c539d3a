/*
 * Derives a UserModel from a SessionCache. get reads the cache from its provider, passes it to the
 * module's provideUserModel and returns the non-null result.
 */
package app.di;

import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.data.model.UserModel;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class UserModelFactory implements Factory<UserModel>
{
  private final AppModule module;
  private final Provider<SessionCache> mSessionCacheProvider;

  public UserModelFactory(AppModule module, Provider<SessionCache> mSessionCacheProvider)
  {
    this.module = module;
    this.mSessionCacheProvider = mSessionCacheProvider;
  }

  /**
   * The SessionCache is fetched at call time, so the model is built from the cache the provider
   * yields then, not at factory construction.
   */
  @Override
  public UserModel get()
  {
    return provideUserModel(module, mSessionCacheProvider.get());
  }


  /**
   * Calls provideUserModel with the given SessionCache, then returns it through Preconditions.checkNotNullFromProvides.
   */
  public static UserModel provideUserModel( AppModule instance, SessionCache mSessionCache )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideUserModel( mSessionCache ) );
  }
}
