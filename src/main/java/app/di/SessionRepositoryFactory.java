package app.di;

import com.dalteza.fusionapplication.data.repository.AppMenuRepository;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class SessionRepositoryFactory implements c_2<AppMenuRepository>
{
  /**
   * Calls provideAppMenuRepository and returns its result through e_2.d.
   */
  public static AppMenuRepository provideSessionRepository( AppModule instance )
  {
    return e_2.d( instance.provideAppMenuRepository() );
  }
}
