/*
 * Supplies a ConciergeRepository by delegating each get to the module's provideConciergeRepository
 * and rejecting a null result.
 */
package app.di;

import com.dalteza.fusionapplication.data.repository.ConciergeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class ConciergeRepositoryFactory implements Factory<ConciergeRepository>
{
  private final AppModule module;

  public ConciergeRepositoryFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * The only state is the module, so repeated calls return whatever the module method returns each
   * time.
   */
  @Override
  public ConciergeRepository get()
  {
    return provideConciergeRepository(module);
  }


  /**
   * Calls provideConciergeRepository and returns its result through Preconditions.checkNotNullFromProvides.
   */
  public static ConciergeRepository provideConciergeRepository( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideConciergeRepository() );
  }
}
