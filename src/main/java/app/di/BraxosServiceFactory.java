package app.di;

import com.dalteza.fusionapplication.feature.braxos.BraxosApiService;

import dagger.internal.c_2;
import dagger.internal.e_2;

import retrofit2.Retrofit;

public final class BraxosServiceFactory implements c_2<BraxosApiService>
{
  /**
   * Calls provideBraxosApiService with the supplied Retrofit and returns the result through e_2.d.
   */
  public static BraxosApiService provideBraxosService( AppModule instance, Retrofit provideRetrofit )
  {
    return e_2.d( instance.provideBraxosApiService( provideRetrofit ) );
  }
}
