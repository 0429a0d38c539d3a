package app.di;

import com.dalteza.fusionapplication.data.repository.HomeRepository;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class HomeRepositoryFactory implements c_2<HomeRepository>
{
  /**
   * Calls provideHomeRepository and returns its result through e_2.d.
   */
  public static HomeRepository provideHomeRepository( AppModule instance )
  {
    return e_2.d( instance.provideHomeRepository() );
  }
}
