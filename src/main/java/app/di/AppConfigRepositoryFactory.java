package app.di;

import com.dalteza.fusionapplication.data.repository.AppConfigRepository;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class AppConfigRepositoryFactory implements c_2<AppConfigRepository>
{
  /**
   * Calls provideAppConfigRepository and returns its result through e_2.d.
   */
  public static AppConfigRepository provideAppConfigRepository( AppModule instance )
  {
    return e_2.d( instance.provideAppConfigRepository() );
  }
}
