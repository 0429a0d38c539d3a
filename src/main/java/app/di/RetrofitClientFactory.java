/*
 * Produces a Retrofit from an OkHttpClient and a base URL. get reads the client first, then the
 * URL, and passes both to the module's provideRetrofitForClient with a null check.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitClientFactory implements Factory<Retrofit>
{
  private final AppModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<String> baseUrlProvider;

  public RetrofitClientFactory(AppModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<String> baseUrlProvider)
  {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  /**
   * Each call resolves both providers again, so a different client or URL binding leads to a
   * different Retrofit, and this class caches nothing.
   */
  @Override
  public Retrofit get()
  {
    return provideRetrofit(module, okHttpClientProvider.get(), baseUrlProvider.get());
  }


  /**
   * Returns Preconditions.checkNotNullFromProvides applied to provideRetrofitForClient with this client and base URL.
   */
  public static Retrofit provideRetrofit( AppModule instance, OkHttpClient okHttpClient, String baseUrl )
  {
    return Preconditions.checkNotNullFromProvides( instance.provideRetrofitForClient( okHttpClient, baseUrl ) );
  }
}
