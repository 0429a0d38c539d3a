package app.di;

import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class LocalRepositoryFactory implements c_2<SharedSpaceRepository>
{
  /**
   * Calls provideSettingsRepository and returns its result through e_2.d.
   */
  public static SharedSpaceRepository provideLocalRepository( AppModule instance )
  {
    return e_2.d( instance.provideSettingsRepository() );
  }
}
