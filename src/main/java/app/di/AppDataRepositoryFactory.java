/*
 * Supplies AppDataRepository instances by forwarding every get call to the module's
 * provideAppDataRepository.
 */
package app.di;

import com.dalteza.fusionapplication.data.repository.AppDataRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

public final class AppDataRepositoryFactory implements Factory<AppDataRepository>
{
  private final AppModule module;

  public AppDataRepositoryFactory(AppModule module)
  {
    this.module = module;
  }

  /**
   * The factory keeps no instance, so whether callers share one repository depends entirely on the
   * module method.
   */
  @Override
  public AppDataRepository get()
  {
    return provideAppDataRepository(module);
  }


  /**
   * Calls provideAppDataRepository and returns its result through Preconditions.checkNotNullFromProvides.
   */
  public static AppDataRepository provideAppDataRepository( AppModule instance )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideAppDataRepository() );
  }
}
