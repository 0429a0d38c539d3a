/*
 * Produces a BraxosApiService by fetching a Retrofit from its provider and handing it to the
 * module's provideBraxosApiService. The result is null-checked before it is returned.
 */
package app.di;

import com.dalteza.fusionapplication.feature.braxos.BraxosApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class BraxosServiceFactory implements Factory<BraxosApiService>
{
  private final AppModule module;
  private final Provider<Retrofit> provideRetrofitProvider;

  public BraxosServiceFactory(AppModule module, Provider<Retrofit> provideRetrofitProvider)
  {
    this.module = module;
    this.provideRetrofitProvider = provideRetrofitProvider;
  }

  /**
   * The Retrofit provider is called once per get, so the service is built from whatever that
   * binding yields at that moment.
   */
  @Override
  public BraxosApiService get()
  {
    return provideBraxosService(module, provideRetrofitProvider.get());
  }


  /**
   * Calls provideBraxosApiService with the supplied Retrofit and returns the result through Preconditions.checkNotNullFromProvides.
   */
  public static BraxosApiService provideBraxosService( AppModule instance, Retrofit provideRetrofit )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideBraxosApiService( provideRetrofit ) );
  }
}
