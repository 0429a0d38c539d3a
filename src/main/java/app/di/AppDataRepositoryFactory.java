package app.di;

import com.dalteza.fusionapplication.data.repository.AppDataRepository;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class AppDataRepositoryFactory implements c_2<AppDataRepository>
{
  /**
   * Calls provideAppDataRepository and returns its result through e_2.d.
   */
  public static AppDataRepository provideAppDataRepository( AppModule instance )
  {
    return e_2.d( instance.provideAppDataRepository() );
  }
}
