/*
 * Supplies a SharedSpaceRepository by calling the module's provideSettingsRepository on each get
 * and rejecting a null result.
 */
package app.di;

import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class LocalRepositoryFactory implements Factory<SharedSpaceRepository>
{
  private final AppModule module;

  public LocalRepositoryFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * The factory stores nothing but the module, so every call produces whatever that module method
   * returns.
   */
  @Override
  public SharedSpaceRepository get()
  {
    return provideLocalRepository(module);
  }


  /**
   * Calls provideSettingsRepository and returns its result through Preconditions.checkNotNullFromProvides.
   */
  public static SharedSpaceRepository provideLocalRepository( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideSettingsRepository() );
  }
}
