/*
 * Supplies a HomeRepository by forwarding each get to the module's provideHomeRepository, with a
 * null check on the result.
 */
package app.di;

import com.dalteza.fusionapplication.data.repository.HomeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class HomeRepositoryFactory implements Factory<HomeRepository>
{
  private final AppModule module;

  public HomeRepositoryFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * There is no caching here, so every call reaches the module method again.
   */
  @Override
  public HomeRepository get()
  {
    return provideHomeRepository(module);
  }


  /**
   * Calls provideHomeRepository and returns its result through Preconditions.checkNotNullFromProvides.
   */
  public static HomeRepository provideHomeRepository( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideHomeRepository() );
  }
}
