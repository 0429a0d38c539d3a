/*
 * Produces a Retrofit by reading a base URL and then an OkHttpClient from their providers and
 * passing them to the module's provideRetrofit, with the result null-checked.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitUrlClientFactory implements Factory<Retrofit>
{
  private final AppModule module;
  private final Provider<String> baseUrlProvider;
  private final Provider<OkHttpClient> clientProvider;

  /**
   * The arguments here are URL then client, the reverse of RetrofitClientFactory; swapping the two
   * providers is a type error rather than a silent mix-up.
   */
  public RetrofitUrlClientFactory(AppModule module, Provider<String> baseUrlProvider, Provider<OkHttpClient> clientProvider)
  {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get()
  {
    return provideRetrofitUrlClient(module, baseUrlProvider.get(), clientProvider.get());
  }


  /**
   * Calls provideRetrofit with base URL and client, returning through Preconditions.checkNotNullFromProvides.
   */
  public static Retrofit provideRetrofitUrlClient( AppModule instance, String baseUrl, OkHttpClient client )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideRetrofit( baseUrl, client ) );
  }
}
