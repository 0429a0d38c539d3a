package app.di;

import com.dalteza.fusionapplication.feature.openpath.OpenpathApi;

import dagger.internal.c_2;
import dagger.internal.e_2;

import retrofit2.Retrofit;

public final class OpenPathApiFactory implements c_2<OpenpathApi>
{
  /**
   * Calls provideOpenpathService with the supplied Retrofit and returns the API through e_2.d.
   */
  public static OpenpathApi provideOpenPathApi( AppModule instance, Retrofit retrofit )
  {
    return e_2.d( instance.provideOpenpathService( retrofit ) );
  }
}
