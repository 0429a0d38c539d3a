package app.di;

import com.dalteza.fusionapplication.feature.braxos.BraxosHostService;

import dagger.internal.c_2;
import dagger.internal.e_2;

import retrofit2.Retrofit;

public final class BraxosApiFactory implements c_2<BraxosHostService>
{
  /**
   * Calls provideBraxosHostService with the supplied Retrofit and returns the result through
   * e_2.d.
   */
  public static BraxosHostService provideBraxosApi( AppModule instance, Retrofit provideRetrofit )
  {
    return e_2.d( instance.provideBraxosHostService( provideRetrofit ) );
  }
}
