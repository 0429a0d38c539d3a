package app.di;

import com.dalteza.fusionapplication.data.repository.ConciergeRepository;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class ConciergeRepositoryFactory implements c_2<ConciergeRepository>
{
  /**
   * Calls provideConciergeRepository and returns its result through e_2.d.
   */
  public static ConciergeRepository provideConciergeRepository( AppModule instance )
  {
    return e_2.d( instance.provideConciergeRepository() );
  }
}
