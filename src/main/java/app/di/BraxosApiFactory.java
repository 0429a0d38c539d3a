package app.di;

import com.dalteza.fusionapplication.feature.braxos.BraxosHostService;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class BraxosApiFactory implements Factory<BraxosHostService>
{
  private final AppModule module;
  private final Provider<Retrofit> provideRetrofitProvider;

  public BraxosApiFactory(AppModule module, Provider<Retrofit> provideRetrofitProvider)
  {
    this.module = module;
    this.provideRetrofitProvider = provideRetrofitProvider;
  }

  @Override
  public BraxosHostService get()
  {
    return provideBraxosApi(module, provideRetrofitProvider.get());
  }


  /**
   * Calls provideBraxosHostService with the supplied Retrofit and returns the result through
   * Preconditions.checkNotNullFromProvides.
   */
  public static BraxosHostService provideBraxosApi( AppModule instance, Retrofit provideRetrofit )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideBraxosHostService( provideRetrofit ) );
  }
}
