/*
 * Supplies an AppMenuRepository by forwarding each get to the module's provideAppMenuRepository
 * and rejecting a null result.
 */
package app.di;

import com.dalteza.fusionapplication.data.repository.AppMenuRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class SessionRepositoryFactory implements Factory<AppMenuRepository>
{
  private final AppModule module;

  public SessionRepositoryFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * Nothing is cached, so each call reaches the module method again.
   */
  @Override
  public AppMenuRepository get()
  {
    return provideSessionRepository(module);
  }


  /**
   * Calls provideAppMenuRepository and returns its result through Preconditions.checkNotNullFromProvides.
   */
  public static AppMenuRepository provideSessionRepository( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideAppMenuRepository() );
  }
}
