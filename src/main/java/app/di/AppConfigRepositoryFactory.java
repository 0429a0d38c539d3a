/*
 * Supplies an AppConfigRepository to the injection graph by forwarding each get call to the
 * module's provideAppConfigRepository.
 */
package app.di;

import com.dalteza.fusionapplication.data.repository.AppConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class AppConfigRepositoryFactory implements Factory<AppConfigRepository>
{
  private final AppModule module;

  public AppConfigRepositoryFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * Nothing is cached, so the module method runs again on every call; a null result throws instead
   * of being injected.
   */
  @Override
  public AppConfigRepository get()
  {
    return provideAppConfigRepository(module);
  }


  /**
   * Calls provideAppConfigRepository and returns its result through Preconditions.checkNotNullFromProvides.
   */
  public static AppConfigRepository provideAppConfigRepository( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideAppConfigRepository() );
  }
}
