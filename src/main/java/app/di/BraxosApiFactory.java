/*
 * Builds a BraxosHostApi from a Retrofit instance. get pulls the Retrofit from its provider,
 * passes it to the module's provideBraxosHostService and null-checks the result.
 */
package app.di;

import com.dalteza.fusionapplication.feature.braxos.BraxosHostApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class BraxosApiFactory implements Factory<BraxosHostApi>
{
  private final AppModule module;
  /**
   * This provider is read inside get rather than at construction, so the Retrofit is produced only
   * when an API is requested.
   */
  private final Provider<Retrofit> provideRetrofitProvider;

  public BraxosApiFactory(AppModule module, Provider<Retrofit> provideRetrofitProvider)
  {
    this.module = module;
    this.provideRetrofitProvider = provideRetrofitProvider;
  }

  @Override
  public BraxosHostApi get()
  {
    return provideBraxosApi(module, provideRetrofitProvider.get());
  }


  /**
   * Calls provideBraxosHostService with the supplied Retrofit and returns the result through
   * Preconditions.checkNotNullFromProvides.
   */
  public static BraxosHostApi provideBraxosApi( AppModule instance, Retrofit provideRetrofit )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideBraxosHostService( provideRetrofit ) );
  }
}
